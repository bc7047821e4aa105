/*
 * Binds each event banner page by loading the item's icon into banner_image, scaled to nearly the
 * full screen width.
 */
package cn.net.telridor.martin.ui.home.adapter

import android.widget.ImageView

import cn.briletia.gumpert.common.utils.ext.glide.loadScale
import cn.net.telridor.martin.R
import cn.net.telridor.martin.model.beans.CommonBannerOrService

import com.blankj.utilcode.util.ScreenUtils
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

class HomeEventBannerAdapter : BaseBannerAdapter<CommonBannerOrService>() {

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_view_home_event_banner
    }

    override fun bindData(
        holder: BaseViewHolder<CommonBannerOrService>,
        data: CommonBannerOrService,
        position: Int,
        pageSize: Int
    ) {
        val imageView = holder.itemView.findViewById<ImageView>(R.id.banner_image)
        // Both values are pixels, so 30 is not converted from dp; on a 1080 px wide screen the
        // target width is 1050.
        imageView.loadScale(data.icon, ScreenUtils.getScreenWidth() - 30)
    }
}
