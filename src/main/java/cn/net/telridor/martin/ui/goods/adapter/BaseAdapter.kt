/*
 * Adds a page counter to BaseQuickAdapter: adding one item moves the next page number up by one,
 * and replacing the list with setNewInstance resets it to 1.
 */
package cn.net.telridor.martin.ui.goods.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

open class BaseAdapter<T, VH : BaseViewHolder>(layoutResId: Int) :
    BaseQuickAdapter<T, VH>(layoutResId) {

    private var mNextPage = 1
    val nextPageNumber get() = mNextPage


    override fun addData(data: T) {
        super.addData(data)
        mNextPage++
    }

    override fun setNewInstance(list: MutableList<T>?) {
        super.setNewInstance(list)
        mNextPage = 1
    }

    override fun convert(holder: VH, item: T) {

    }
}
