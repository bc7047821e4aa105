/*
 * Keeps items in mDataList, reports its size as itemCount, and binds each row by handing its item
 * to the holder's onBindData. setData and clearData replace or empty the list and refresh every
 * row, while addData appends and notifies only the new range. Row clicks go to the listener set
 * with setOnItemClickListener, if one is set.
 */
package cn.net.telridor.martin.ui

import androidx.recyclerview.widget.RecyclerView

abstract class BaseRecyclerViewAdapter<T, VH : BaseRecyclerViewHolder<T>>
    : RecyclerView.Adapter<VH>() {


    interface OnItemClickListener<in T> {
        fun onItemClick(item: T, position: Int)
    }

    internal var mItemClickListener: OnItemClickListener<T>? = null

    fun setOnItemClickListener(listener: OnItemClickListener<T>) {
        this.mItemClickListener = listener
    }

    protected var mDataList: MutableList<T> = ArrayList()

    open fun setData(source: List<T>) {
        mDataList.clear()
        mDataList.addAll(source)
        notifyDataSetChanged()
    }

    open fun addData(source: List<T>) {
        // Read before the append, so the inserted range starts at the old size: 5 items plus 3 new
        // ones notifies positions 5 to 7.
        val lastSize = itemCount
        mDataList.addAll(source)
        notifyItemRangeInserted(lastSize, source.size)
    }

    open fun clearData() {
        mDataList.clear()
        notifyDataSetChanged()
    }

    fun findData(position: Int): T? {
        return if (position > -1 && mDataList.size > position) {
            mDataList[position]
        } else null
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.itemView.setOnClickListener {
            mItemClickListener?.onItemClick(mDataList[position], position)
        }
        holder.onBindData(mDataList[position], position)
    }

}
