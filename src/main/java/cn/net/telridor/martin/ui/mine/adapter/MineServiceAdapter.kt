/*
 * Shows service entries as icon-and-title rows in a RecyclerView and passes a tapped entry to the
 * listener given at construction. updateData replaces the whole list. getItemCount and
 * onBindViewHolder both read that same list, so they always agree on its size.
 */
package cn.net.telridor.martin.ui.mine.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.briletia.gumpert.common.utils.ext.glide.load
import cn.net.telridor.martin.R
import cn.net.telridor.martin.model.beans.CommonBannerOrService

class MineServiceAdapter(private val listener: OnMineTabClickListener) : RecyclerView.Adapter<MineServiceAdapter.TabItemViewHolder>() {
    private var mServiceList:List<CommonBannerOrService> = emptyList()

    /**
     * Keeps the given list reference and redraws every row with notifyDataSetChanged, because no
     * diff between the old and new lists is computed.
     */
    fun updateData(service: List<CommonBannerOrService>){
        this.mServiceList = service
        notifyDataSetChanged()
    }
    interface OnMineTabClickListener {
        fun onTabClicked(service: CommonBannerOrService)
    }

    inner class TabItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mImageView: ImageView = itemView.findViewById(R.id.iv_service)
        val title: TextView = itemView.findViewById(R.id.tv_title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabItemViewHolder {
        return TabItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_view_mine_service, parent, false))
    }

    override fun getItemCount(): Int {
        return mServiceList.size
    }

    override fun onBindViewHolder(holder: TabItemViewHolder, position: Int) {
        val commonService = mServiceList[position]
        holder.mImageView.load(commonService.icon)
        holder.title.text = commonService.title
        // The click handler captures the entry bound at this moment. A recycled holder therefore
        // reports whichever entry it was last bound to.
        holder.itemView.setOnClickListener {
            listener.onTabClicked(commonService)
        }
    }
}
