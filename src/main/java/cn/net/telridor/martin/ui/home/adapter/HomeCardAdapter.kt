/*
 * Binds each home card row from a wrapper whose type picks the source: DATA rows show a HotCars
 * payload and open its out_url on click, SATELLINK rows show the ad's title, description and image
 * and hand clicks to SatelLinkAdMonitorManager. Rows of any other type are not bound here.
 */
package cn.net.telridor.martin.ui.home.adapter

import android.widget.ImageView

import cn.briletia.gumpert.advertisment.model.bean.DataType
import cn.briletia.gumpert.advertisment.model.bean.SatelLinkDataWrapper
import cn.briletia.gumpert.advertisment.track.SatelLinkAdMonitorManager
import cn.briletia.gumpert.common.router.RouterManager
import cn.briletia.gumpert.common.utils.ext.glide.load
import cn.net.telridor.martin.R
import cn.net.telridor.martin.model.beans.AdAndArticle
import cn.net.telridor.martin.model.beans.HotCars

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class HomeCardAdapter : BaseQuickAdapter<SatelLinkDataWrapper<AdAndArticle>, BaseViewHolder>(R.layout.item_home_card_list) {
    override fun convert(holder: BaseViewHolder, item: SatelLinkDataWrapper<AdAndArticle>) {
        if(item.type == DataType.DATA){
            // The cast assumes every DATA payload is a HotCars, and any other AdAndArticle subtype
            // throws ClassCastException here.
            val hotCars = item.data as HotCars
            holder.setText(R.id.tv_card_name,hotCars.name)
            holder.setText(R.id.tv_price,hotCars.memo)
            holder.getView<ImageView>(R.id.iv_card).load(hotCars.thumb)
            holder.itemView.setOnClickListener {
                RouterManager.route(context, hotCars.out_url)
            }
        }else if(item.type == DataType.SATELLINK){
            val satelLinkAd = item.satelLinkAd
            holder.setText(R.id.tv_card_name,satelLinkAd?.title)
            holder.setText(R.id.tv_price,satelLinkAd?.desc)
            // A null ad or a null image_url skips the image load.
            satelLinkAd?.image_url?.apply {
                holder.getView<ImageView>(R.id.iv_card).load(this)
            }
            // The click handler passes only the row view, so this registration is what links that
            // view to this ad before any click is reported.
            SatelLinkAdMonitorManager.regAdView(holder.itemView, satelLinkAd)
            holder.itemView.setOnClickListener {
                SatelLinkAdMonitorManager.onAdClick(holder.itemView)
            }
        }
    }
}
