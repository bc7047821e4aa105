/*
 * Keeps its own copy of the banner list and reports Int.MAX_VALUE items in loop mode with two or
 * more entries, so ViewPager2 can scroll far either way. Every adapter position is folded with
 * position % size before it reaches getViewType or bindData, and bindData also receives the list
 * size.
 */
package cn.briletia.core.bannerview

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Pages of a BannerViewPager. In loop mode the pages repeat, and positions given to subclasses are real list positions.
 */
abstract class BaseBannerAdapter<T> : RecyclerView.Adapter<BaseViewHolder<T>>() {

    protected val mList: MutableList<T> = ArrayList()

    internal var isCanLoop = false

    abstract fun getLayoutId(viewType: Int): Int

    protected abstract fun bindData(holder: BaseViewHolder<T>, data: T, position: Int, pageSize: Int)

    open fun getViewType(position: Int): Int = 0

    internal fun setData(list: List<T>) {
        mList.clear()
        mList.addAll(list)
        notifyDataSetChanged()
    }

    internal fun getListSize(): Int = mList.size

    /**
     * An empty list maps to 0 so the modulo never divides by zero; position 7 with 3 items gives
     * 1.
     */
    internal fun getRealPosition(position: Int): Int = if (mList.isEmpty()) 0 else position % mList.size

    override fun getItemCount(): Int = if (isCanLoop && mList.size > 1) Int.MAX_VALUE else mList.size

    override fun getItemViewType(position: Int): Int = getViewType(getRealPosition(position))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<T> {
        val itemView = LayoutInflater.from(parent.context).inflate(getLayoutId(viewType), parent, false)
        return BaseViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder<T>, position: Int) {
        val realPosition = getRealPosition(position)
        bindData(holder, mList[realPosition], realPosition, mList.size)
    }
}
