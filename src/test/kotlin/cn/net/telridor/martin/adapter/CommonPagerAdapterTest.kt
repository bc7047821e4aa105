/*
 * Checks that CommonPagerAdapter.setNewData replaces the pager's pages: after new fragments are
 * set, the old ones have lost their views and the new ones are visible. Page is a minimal fragment
 * whose view is a bare FrameLayout, so nothing else has to be laid out.
 */
package cn.net.telridor.martin.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CommonPagerAdapterTest {

    class Page : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            FrameLayout(inflater.context)
    }

    @Test
    fun newDataTakesTheOldPagesOutOfThePager() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val pager = ViewPager(activity).apply { id = View.generateViewId() }
        activity.setContentView(pager)
        val adapter = CommonPagerAdapter(activity.supportFragmentManager)
        pager.adapter = adapter.setNewData(listOf(Page(), Page()))
        // Running 100 ms of looper time lets the pager create and commit its pages before they are
        // checked.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        // A copy is taken because the adapter's own list may be replaced by the next setNewData.
        val old = adapter.getFragments().toList()
        assertTrue(old.all { it.isVisible })

        adapter.setNewData(listOf(Page(), Page()))
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        // A null view means the old fragments had their views destroyed, not merely hidden.
        assertEquals(listOf(null, null), old.map { it.view })
        assertTrue(adapter.getFragments().all { it.isVisible })
    }
}
