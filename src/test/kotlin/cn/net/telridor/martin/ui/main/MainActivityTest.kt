/*
 * Drives MainActivity under Robolectric against servers started in setUp, checking that the tabs
 * come from AppConfigManager. With no config, the activity shows an error page whose retry
 * fetches, shows and caches the tabs; the second test checks the jump-to-tab extra and the double
 * back press to leave. AppConfigManager is a process-wide object, so each test either clears it or
 * loads it before building the activity. Each test assigns controller, which tearDown destroys, so
 * every test must build the activity.
 */
package cn.net.telridor.martin.ui.main

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import cn.briletia.gumpert.common.utils.ext.sharedpreferences.getSpValue
import cn.net.telridor.martin.R
import cn.net.telridor.martin.awaitUntil
import cn.net.telridor.martin.freshInstance
import cn.net.telridor.martin.manager.AppConfigManager
import cn.net.telridor.martin.model.beans.MainPageTabType
import cn.net.telridor.martin.startStandInServers
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** J03 main shell with the server's tabs. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Set by each test; tearDown reads it unguarded, so a test that never assigns it fails in
     * tearDown with an uninitialized property error.
     */
    private lateinit var controller: ActivityController<MainActivity>

    @Before
    fun setUp() = startStandInServers()

    /** Activities left alive would keep observing the app's events in later tests. */
    @After
    fun tearDown() = controller.pause().stop().destroy().let { }

    /**
     * Fetches the tab config and waits until the list fills, so the activity built next finds its
     * tabs already loaded.
     */
    private fun loadConfig() {
        AppConfigManager.refreshTabInfo()
        assertTrue(awaitUntil { AppConfigManager.tabInfoList.isNotEmpty() })
    }

    /**
     * Reads each tab's title from its custom view; the !! fail the test if a tab has no custom
     * view.
     */
    private fun tabTitles(tabs: TabLayout) =
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tv_title).text.toString() }

    @Test
    fun noConfigShowsTheErrorPageAndRetryBuildsTheTabsFromTheApi() {
        // no config cached yet (the manager is shared by every test of this class loader)
        AppConfigManager::class.java.getDeclaredField("mAppConfig").apply { isAccessible = true }.set(null, null)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val error = activity.findViewById<View>(R.id.error_container)
        assertEquals(View.VISIBLE, error.visibility)

        activity.findViewById<View>(R.id.tv_retry).performClick()
        val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)
        // Waiting on non-empty titles as well as the count keeps the next asserts from reading
        // tabs that are not yet filled.
        assertTrue(awaitUntil { tabs.tabCount == 3 && tabTitles(tabs).none { it.isEmpty() } })
        assertEquals(listOf("首页", "商城", "我的"), tabTitles(tabs))
        assertEquals(View.GONE, error.visibility)
        assertTrue((0 until 3).all { tabs.getTabAt(it)!!.customView!!.findViewById<ImageView>(R.id.iv_icon).drawable != null })
        // The fetched config is written to shared preferences under this key, and it must contain
        // the second tab's title.
        assertTrue(activity.getSpValue("PREF_LAST_APP_CONFIG", "").contains("商城"))
        // the next start has the cached tabs before any request
        val restarted = freshInstance(AppConfigManager::class.java)
        assertEquals(3, (restarted.javaClass.getMethod("getTabInfoList").invoke(restarted) as List<*>).size)
    }

    @Test
    fun jumpToTabExtraSelectsTheTabAndBackTwiceWithinTwoSecondsLeaves() {
        loadConfig()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // newIntent delivers the extra to the running activity; MINE must select page index 2.
        controller.newIntent(Intent(activity, MainActivity::class.java).putExtra(MainActivity.EXTRA_JUMP_TO_TAB, MainPageTabType.MINE))
        assertEquals(2, activity.findViewById<ViewPager2>(R.id.view_pager).currentItem)

        activity.onBackPressed()
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast())
        // Advancing the main looper 2100 ms lets the two-second window lapse, so the next press
        // counts as a first press again and only the one after it finishes the activity.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS)
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
