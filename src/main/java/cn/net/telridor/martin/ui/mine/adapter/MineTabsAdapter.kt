/*
 * Shows tabs as title-and-caption rows through BaseQuickAdapter. Tapping a row routes to that
 * tab's target through MartinRouter.
 */
package cn.net.telridor.martin.ui.mine.adapter

import cn.net.telridor.martin.R
import cn.net.telridor.martin.model.beans.Tabs
import cn.net.telridor.martin.utils.MartinRouter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class MineTabsAdapter :
    BaseQuickAdapter<Tabs, BaseViewHolder>(R.layout.item_view_mine_tab) {
    init {
        setOnItemClickListener { _, _, position ->
            val tabs = data[position]
            MartinRouter.redirect(context, tabs.target)
        }
    }

    override fun convert(holder: BaseViewHolder, item: Tabs) {
        holder.setText(R.id.tv_title, item.title)
        holder.setText(R.id.right_text, item.caption)
        // Hide the divider below the last item
        if (holder.position != 0 && holder.position == itemCount - 1) {
            holder.setGone(R.id.view_divider, true)
        }
    }
}
