/*
 * Binds a showcase ad row by finding its Banner and giving it an image loader. setBanner sets up a
 * banner from a list of entries, with one image per entry icon, playing automatically every 3000
 * ms; when click is true, a tap looks up the entry at the tapped index and passes it with the
 * row's context to AccountsManager.
 */
package cn.net.telridor.martin.ui.goods.holder

import android.view.View
import cn.briletia.gumpert.advertisment.model.bean.SatelLinkDataWrapper
import cn.net.telridor.martin.R
import cn.net.telridor.martin.manager.AccountsManager
import cn.net.telridor.martin.model.beans.AdAndArticle
import cn.net.telridor.martin.model.beans.CommonBannerOrService
import cn.net.telridor.martin.utils.MyImageCreator
import com.youth.banner.Banner
import com.youth.banner.Transformer

class ShowcaseAdHolder(itemView: View) : BaseShowCaseViewHolder(itemView) {

    override fun onBindData(bean: SatelLinkDataWrapper<AdAndArticle>, position: Int) {

        itemView.apply {
            findViewById<Banner>(R.id.ad_banner).apply {
                setImageLoader(MyImageCreator(0))
            }


        }
    }

    private fun setBanner(
        bannerView: Banner,
        list: List<CommonBannerOrService>,
        click: Boolean = true
    ) {
        val urls = arrayListOf<Any?>()
        // Icons keep list order, so a tapped banner index points at its own entry.
        list.forEach {
            urls.add(it.icon)
        }
        bannerView.setBannerStyle(1)
        bannerView.setImages(urls)
        bannerView.setBannerAnimation(Transformer.Default)
        bannerView.isAutoPlay(true)
        if (click) {
            bannerView.setOnBannerListener {
                val data = list[it]
                AccountsManager.checkUserStateAndJump(itemView.context, data)
            }
        }
        bannerView.setDelayTime(3000)
        bannerView.setIndicatorGravity(6)
        bannerView.start()
    }
}
