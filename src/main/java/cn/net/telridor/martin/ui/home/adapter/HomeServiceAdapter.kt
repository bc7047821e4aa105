/*
 * Binds each HomeIcon to a service grid cell: its title text, an icon sized from the screen width,
 * a divider hidden on the first cell only, and a click that routes to the icon's jump_url.
 */
package cn.net.telridor.martin.ui.home.adapter

import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.briletia.gumpert.common.router.RouterManager
import cn.briletia.gumpert.common.utils.ext.glide.loadScale
import cn.net.telridor.martin.R
import cn.net.telridor.martin.model.beans.HomeIcon
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class HomeServiceAdapter : BaseQuickAdapter<HomeIcon, BaseViewHolder>(R.layout.item_home_service_list) {
    override fun convert(holder: BaseViewHolder, item: HomeIcon) {
        holder.run {
            setText(R.id.tv_service_name, item.service_title)
            getView<ImageView>(R.id.iv_home_service).loadScale(
                item.icon_url,
                (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(150f))/5
            )
            // Both branches are needed because recycled holders keep the visibility from their
            // previous bind.
            if (layoutPosition == 0) {
                setGone(R.id.div,true)
            } else {
                setVisible(R.id.div, true)
            }
            getView<ConstraintLayout>(R.id.cons_home_service).setOnClickListener {
                RouterManager.route(context, item.jump_url)
            }
        }
    }
}
