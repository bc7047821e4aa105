/*
 * Keeps a next-page counter beside the adapter's list: it is 1 after setData, clearData or
 * clearPageRecord, and grows by one with each addData.
 */
package cn.net.telridor.martin.ui

abstract class BasePageableRecyclerViewAdapter<T, VH : BaseRecyclerViewHolder<T>> :
    BaseRecyclerViewAdapter<T, VH>() {

    private var mNextPage = 1


    override fun setData(source: List<T>) {
        super.setData(source)
        mNextPage = 1
    }

    override fun addData(source: List<T>) {
        super.addData(source)
        // Counts every append, even an empty list: setData followed by two addData calls makes
        // getNextPageNumber return 3.
        mNextPage++
    }

    override fun clearData() {
        super.clearData()
        mNextPage = 1
    }

    fun clearPageRecord() {
        mNextPage = 1
    }

    fun getNextPageNumber(): Int {
        return mNextPage
    }
}
