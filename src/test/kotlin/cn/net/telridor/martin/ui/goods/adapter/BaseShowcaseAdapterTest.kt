/*
 * Checks how BaseShowcaseAdapter reports an ad added to data that is already set: observers must
 * hear one insert at the ad's index, not a change over a range. The adapter is never attached to a
 * RecyclerView, so its holder factory throws if it is ever asked for a view.
 */
package cn.net.telridor.martin.ui.goods.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.briletia.gumpert.advertisment.model.bean.DataType
import cn.briletia.gumpert.advertisment.model.bean.SatelLinkAd
import cn.briletia.gumpert.advertisment.model.bean.SatelLinkDataWrapper
import cn.net.telridor.martin.model.beans.AdAndArticle
import cn.net.telridor.martin.ui.goods.holder.BaseShowCaseViewHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseShowcaseAdapterTest {

    @Test
    fun anAdLoadedIntoTheListIsReportedAsInsertedAtItsPlace() {
        val adapter = object : BaseShowcaseAdapter() {
            override fun getShowCaseGoodsHolder(parent: ViewGroup, viewType: Int): BaseShowCaseViewHolder = error("not laid out")
        }
        // Four empty wrappers serve as the rows already loaded.
        adapter.setData(List(4) { SatelLinkDataWrapper<AdAndArticle>() })
        val notices = mutableListOf<String>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                notices.add("inserted $positionStart+$itemCount")
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                notices.add("changed $positionStart+$itemCount")
            }
        })
        // The ad goes in at index 1, and the four rows become five.
        adapter.loadAd(SatelLinkDataWrapper(DataType.SATELLINK, satelLinkAd = SatelLinkAd(bid_id = "ad")))
        assertEquals(listOf("inserted 1+1"), notices)
        assertEquals(5, adapter.itemCount)
    }
}
