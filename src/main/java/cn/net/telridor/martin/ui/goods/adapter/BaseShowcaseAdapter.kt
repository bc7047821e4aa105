/*
 * Feeds a two-column showcase grid whose items each carry a data type: SATELLINK items get an ad
 * holder inflated from a fixed layout and fill both columns, while every other type is created by
 * the subclass through getShowCaseGoodsHolder and bound by the base class. getSpanSizeLookup must
 * be set on the grid's layout manager for ads to take the full row, and clearData resets the ad
 * counters.
 */
package cn.net.telridor.martin.ui.goods.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import cn.briletia.gumpert.advertisment.model.bean.DataType
import cn.briletia.gumpert.advertisment.model.bean.SatelLinkDataWrapper
import cn.net.telridor.martin.R
import cn.net.telridor.martin.model.beans.AdAndArticle
import cn.net.telridor.martin.ui.BasePageableRecyclerViewAdapter
import cn.net.telridor.martin.ui.goods.holder.BaseShowCaseViewHolder
import cn.net.telridor.martin.ui.goods.holder.ShowcaseAdHolder

abstract class BaseShowcaseAdapter : BasePageableRecyclerViewAdapter<SatelLinkDataWrapper<AdAndArticle>, BaseShowCaseViewHolder>() {
    private var mAdCount: Int = 0
    private var mNextAdIndex: Int = 0
    private var mView: View? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseShowCaseViewHolder {
        return if (viewType == DataType.SATELLINK.value) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_view_mine_showcase_ad, parent, false)
            ShowcaseAdHolder(view)
        } else {
            getShowCaseGoodsHolder(parent, viewType)
        }
    }

    abstract fun getShowCaseGoodsHolder(parent: ViewGroup, viewType: Int): BaseShowCaseViewHolder

    override fun onBindViewHolder(holder: BaseShowCaseViewHolder, position: Int) {
        // Ads are bound here directly; other types go through the base adapter's binding.
        if (getItemViewType(position) == DataType.SATELLINK.value) {
            holder.onBindData(mDataList[position], position)
        } else {
            super.onBindViewHolder(holder, position)
        }
    }

    override fun getItemViewType(position: Int): Int {
        val data = mDataList[position]
        return data.type.value
    }

    override fun addData(source: List<SatelLinkDataWrapper<AdAndArticle>>) {
        // Runs before super.addData so itemCount is still the old size; for example, with 10 items
        // and mAdCount 0 the sum is even, so the next ad index becomes 16.
        increaseAdIndex()
        super.addData(source)
    }

    fun loadAd(source: SatelLinkDataWrapper<AdAndArticle>) {
        // Position 1 puts the ad after the first item, so the list must already hold at least one
        // item.
        mDataList.add(1, source)
        notifyItemInserted(1)
    }

    private fun increaseAdIndex() {
        mNextAdIndex = if ((itemCount + mAdCount) % 2 == 0) {
            itemCount + 6
        } else {
            itemCount + 5
        }
    }

    override fun clearData() {
        super.clearData()
        mNextAdIndex = 0
        mAdCount = 0
    }

    fun getSpanSizeLookup(): GridLayoutManager.SpanSizeLookup {
        return object : GridLayoutManager.SpanSizeLookup() {
            ///item的占列数，默认是1列；最大列数即调用SetSpanCount的参数。此处为2
            override fun getSpanSize(position: Int): Int {
                //如果是Ad占2列
                return if (getItemViewType(position) == DataType.SATELLINK.value) 2 else 1
            }
        }
    }
}
