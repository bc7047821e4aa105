/*
 * Checks under Robolectric that binding the same H5 banner ad twice to one holder, at the same
 * position, leaves exactly one child in the holder's web view container.
 */
package cn.net.telridor.martin.ui.home.adapter

import android.view.ViewGroup
import android.widget.FrameLayout
import cn.briletia.gumpert.advertisment.model.bean.SatelLinkAd
import cn.briletia.gumpert.advertisment.model.bean.SatelLinkAdType
import cn.net.telridor.martin.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HomeTopBannerAdapterTest {

    @Test
    fun aPageBoundAgainToAnH5AdShowsOneWebView() {
        val adapter = HomeTopBannerAdapter()
        val holder = adapter.onCreateViewHolder(FrameLayout(RuntimeEnvironment.getApplication()), 0)
        val ad = SatelLinkAd(bid_id = "h5", ad_type = SatelLinkAdType.H5_SOURCE.value, h5_src = "<html><body>加油优惠</body></html>")
        // as the pager does when the page comes back into view
        holder.bindData(ad, 0, 1)
        holder.bindData(ad, 0, 1)
        val container = holder.itemView.findViewById<ViewGroup>(R.id.webview_container)
        // A second bind that added another web view instead of reusing the first would make this
        // count 2.
        assertEquals(1, container.childCount)
    }
}
