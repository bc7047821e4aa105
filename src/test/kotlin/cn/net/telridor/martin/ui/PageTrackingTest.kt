package cn.net.telridor.martin.ui

import androidx.viewpager2.widget.ViewPager2
import cn.net.telridor.martin.R
import cn.net.telridor.martin.awaitUntil
import cn.net.telridor.martin.manager.AppConfigManager
import cn.net.telridor.martin.model.beans.AppConfig
import cn.net.telridor.martin.model.beans.TabInfo
import cn.net.telridor.martin.ui.main.MainActivity
import com.umeng.analytics.MobclickAgent
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * J27 the tab pages (BaseAppFragment) report their start and end to Umeng under their page names. Runs in a sandbox of its
 * own (the shadow), so it starts no stand-in server: the tabs come from a config put in place and their pages load nothing.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMobclickAgent::class], instrumentedPackages = ["com.umeng.analytics"])
class PageTrackingTest {

    @Test
    fun tabPagesReportTheirStartAndEnd() {
        val tabs = listOf(TabInfo(1, "首页", "", "", ""), TabInfo(2, "我的", "", "", ""))
        AppConfigManager::class.java.getDeclaredField("mAppConfig").apply { isAccessible = true }
            .set(null, AppConfig(tabs, emptyList(), 0))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(awaitUntil { ShadowMobclickAgent.pages.contains("start 首页") })
        activity.findViewById<ViewPager2>(R.id.view_pager).setCurrentItem(1, false)
        assertTrue(awaitUntil { ShadowMobclickAgent.pages.containsAll(listOf("end 首页", "start 个人中心页")) })
    }
}

/** Records the page names the app reports to Umeng. */
@Implements(MobclickAgent::class)
class ShadowMobclickAgent {
    companion object {
        val pages = mutableListOf<String>()

        @JvmStatic
        @Implementation
        fun onPageStart(name: String) {
            pages.add("start $name")
        }

        @JvmStatic
        @Implementation
        fun onPageEnd(name: String) {
            pages.add("end $name")
        }
    }
}
