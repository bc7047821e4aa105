package cn.net.telridor.martin.utils

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import cn.briletia.gumpert.common.router.RouterFlags
import cn.briletia.gumpert.common.router.RouterManager
import cn.briletia.gumpert.common.utils.toast.ToastUtils
import cn.net.telridor.martin.manager.AccountsManager
import cn.net.telridor.martin.model.beans.LoginResponse
import cn.net.telridor.martin.model.beans.MainPageTabType
import cn.net.telridor.martin.ui.account.login.LoginActivity
import cn.net.telridor.martin.ui.account.message.MessageActivity
import cn.net.telridor.martin.ui.main.MainActivity
import cn.net.telridor.martin.ui.web.WebViewActivity
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** J22 RouterManager with MartinRouter: the app's scheme urls, http(s) pages and the rest. */
@RunWith(RobolectricTestRunner::class)
class MartinRouterTest {
    /**
     * Created on first use, once per test instance, and taken to resumed by setup().
     */
    private val activity by lazy { Robolectric.buildActivity(FragmentActivity::class.java).setup().get() }

    @Before
    fun forgetLastToast() {
        // ToastUtils reuses a toast shown within 2 s; one left by an earlier test would take the text without showing
        ToastUtils::class.java.getDeclaredField("mLastToast").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun logOut() = AccountsManager.onUserLoggedOut()

    private fun routed(url: String, flag: RouterFlags = RouterFlags.FLAG_SHOW_IN_APP): Intent? {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Each nextStartedActivity call removes one recorded intent, so the loop empties the
        // queue. activity.let first forces the lazy activity to exist, so anything its creation
        // started is drained too.
        activity.let { while (app.nextStartedActivity != null) Unit }
        RouterManager.route(activity, url, flag)
        ShadowLooper.idleMainLooper()
        return app.nextStartedActivity
    }

    @Test
    fun schemeHostsOpenTheirScreens() {
        // page_url arrives percent-encoded and comes out decoded in EXTRA_RELOAD_URL. reload=true
        // sets EXTRA_NEED_RELOAD, and the intent carries FLAG_ACTIVITY_REORDER_TO_FRONT.
        val home = routed("martin://main_page?page_url=http%3A%2F%2F127.0.0.1%3A8089%2Fpage&reload=true")!!
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        assertEquals(MainPageTabType.HOME, home.getSerializableExtra(MainActivity.EXTRA_JUMP_TO_TAB))
        assertEquals("http://127.0.0.1:8089/page", home.getStringExtra(MainActivity.EXTRA_RELOAD_URL))
        assertTrue(home.getBooleanExtra(MainActivity.EXTRA_NEED_RELOAD, false))
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT != 0)
        // The host MINE, in capitals, selects the MINE tab.
        assertEquals(MainPageTabType.MINE, routed("martin://MINE")!!.getSerializableExtra(MainActivity.EXTRA_JUMP_TO_TAB))
        assertEquals(MessageActivity::class.java.name, routed("martin://message")!!.component!!.className)
        assertEquals(LoginActivity::class.java.name, routed("martin://login")!!.component!!.className)
        // The share route starts nothing; it shows the share dialog on the routing activity.
        routed("martin://share?title=t&link=http%3A%2F%2F127.0.0.1%3A8089%2Fs")
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("SHARE_DIALOG"))
    }

    @Test
    fun webRouteWithNeedLoginAsksForLoginFirst() {
        // The inner url is encoded so its own characters cannot split the outer query.
        val web = "martin://web?title=T&need_login=1&url=" + android.net.Uri.encode("http://127.0.0.1:8089/p")
        // Logged out, the route goes to LoginActivity carrying the target class and EXTRA_URL.
        // Once logged in, the same route opens WebViewActivity directly with EXTRA_TITLE.
        val login = routed(web)!!
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertEquals(WebViewActivity::class.java, login.getSerializableExtra("extra_target_class"))
        assertEquals("http://127.0.0.1:8089/p", login.getStringExtra("EXTRA_URL"))

        AccountsManager.onUserLoggedIn(LoginResponse(token = "t"))
        val page = routed(web)!!
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertEquals("T", page.getStringExtra("EXTRA_TITLE"))
    }

    @Test
    fun httpOpensInAppWithItsPlaceholdersAndThirdPartyPagesKeepTheOriginalUa() {
        // _screen_width becomes digits and _platform becomes android. A plain route sets no
        // EXTRA_NEED_ORIGIN_UA; FLAG_THIRD_PARTY_PAGE sets it true.
        val page = routed("http://127.0.0.1:8089/p?w=_screen_width&os=_platform")!!
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertTrue(page.getStringExtra("EXTRA_URL")!!.matches(Regex(".*\\?w=\\d+&os=android")))
        assertFalse(page.hasExtra("EXTRA_NEED_ORIGIN_UA"))
        assertTrue(routed("https://127.0.0.1:8089/ad", RouterFlags.FLAG_THIRD_PARTY_PAGE)!!.getBooleanExtra("EXTRA_NEED_ORIGIN_UA", false))
    }

    @Test
    fun unsupportedHostsSayUpgradeAndOtherSchemesGoToTheBrowser() {
        // Both hosts end in the same upgrade toast.
        for (url in listOf("martin://wallet", "martin://nothing_here")) {
            routed(url)
            assertEquals("您当前版本不支持，请升级至最新版本", ShadowToast.getTextOfLatestToast())
        }
        // tel: goes out as ACTION_VIEW with the url as data, unchanged.
        val browser = routed("tel:10086")!!
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("tel:10086", browser.dataString)
    }
}
