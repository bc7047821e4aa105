/*
 * Walks the first-start path from SplashActivity through GuideActivity to MainActivity, then
 * checks that a second splash start goes straight to MainActivity. Clicking the button on the
 * guide's last page stores the app's version code in preferences, and the second splash start
 * depends on that stored value. awaitStarted gives the intent an activity started, which is used
 * to build the next activity.
 */
package cn.net.telridor.martin.ui.guide

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import cn.briletia.gumpert.common.utils.PackageUtils
import cn.briletia.gumpert.common.utils.ext.sharedpreferences.getSpValue
import cn.net.telridor.martin.MartinAppInitializer
import cn.net.telridor.martin.R
import cn.net.telridor.martin.awaitStarted
import cn.net.telridor.martin.ui.main.MainActivity
import cn.net.telridor.martin.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** J02 guide: the splash leads to it on a first start; the last of its four pages stores the version and opens MainActivity. */
@RunWith(RobolectricTestRunner::class)
class GuideActivityTest {

    @Test
    fun firstStartGoesThroughTheGuideToMainAndTheNextStartStraightToMain() {
        MartinAppInitializer.setPrivateAgreementSigned(RuntimeEnvironment.getApplication())
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val activity = Robolectric.buildActivity(GuideActivity::class.java, awaitStarted(GuideActivity::class.java)!!).setup().get()
        val pager = activity.findViewById<ViewPager2>(R.id.view_pager)
        assertEquals(4, pager.adapter!!.itemCount)
        // Jumps to the fourth page without smooth scrolling; idling lets the pager lay it out.
        pager.setCurrentItem(3, false)
        ShadowLooper.idleMainLooper()
        // ViewPager2's first child is its inner RecyclerView, which holds the page's view holder.
        val page = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(3)!!.itemView
        val button = page.findViewById<View>(R.id.view_click_span)
        assertEquals(View.VISIBLE, button.visibility)

        button.performClick()
        // The stored value must equal PackageUtils.getVersionCode for this activity.
        assertEquals(PackageUtils.getVersionCode(activity), activity.getSpValue(GuideActivity.PREF_LAST_SHOW_GUIDE_VERSION, 0L))
        assertNotNull(awaitStarted(MainActivity::class.java))
        assertTrue(activity.isFinishing)

        // the splash starts one page: the next time it is MainActivity
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertNotNull(awaitStarted(MainActivity::class.java))
    }
}
