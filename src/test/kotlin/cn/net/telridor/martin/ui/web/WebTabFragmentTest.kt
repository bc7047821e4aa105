/*
 * Opens MainActivity's WEB tab against the local API server and checks WebTabFragment through
 * Robolectric's WebView shadow. The tests cover the loaded URL and user agent, the loading and
 * error views, reloading from the error view, keeping the tab's web view when its view is rebuilt,
 * and reloading on account events and a picked city. Before each test the city data, current city
 * and tab config are loaded; the tab's WebView is then found as the first child of the container's
 * first child. The shadow records URLs, headers and clients instead of loading pages, so tests
 * call the page callbacks by hand.
 */
package cn.net.telridor.martin.ui.web

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import cn.briletia.gumpert.common.utils.city.CityFactory
import cn.briletia.gumpert.locaiton.LocationManager
import cn.net.telridor.martin.R
import cn.net.telridor.martin.manager.AccountsManager
import cn.net.telridor.martin.manager.AppConfigManager
import cn.net.telridor.martin.model.beans.LoginResponse
import cn.net.telridor.martin.model.beans.MainPageTabType
import cn.net.telridor.martin.model.beans.UserInfo
import cn.net.telridor.martin.stub.ApiStubServer
import cn.net.telridor.martin.ui.main.MainActivity
import cn.net.telridor.martin.web.AppWebViewPool
import cn.net.telridor.martin.web.WeicheJSBridge
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import java.net.URL

/** J17 web tab, opened as MainActivity opens the server's WEB tab, plus J21's city picker reaching the page. */
@RunWith(RobolectricTestRunner::class)
class WebTabFragmentTest {
    private val base = "http://127.0.0.1:${ApiStubServer.DEFAULT_PORT}/"
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private lateinit var fragment: WebTabFragment
    private lateinit var webView: WebView

    /**
     * Alternates main looper runs and 20 ms sleeps until condition holds or 10 s pass; it never
     * fails on timeout, so the next step reports a missed condition.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    @Before
    fun openWebTab() {
        ApiStubServer.start(ApiStubServer.DEFAULT_PORT)
        // Each test starts logged out, the state the account reload checks begin from.
        AccountsManager.onUserLoggedOut()
        // Waits until CityFactory finds city 1 before the current city is refreshed.
        idleUntil { CityFactory.getCityById(1) != null }
        LocationManager.refreshCurrentCity()
        AppConfigManager.refreshTabInfo()
        idleUntil { AppConfigManager.tabInfoList.isNotEmpty() }
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        controller.newIntent(Intent(activity, MainActivity::class.java).putExtra(MainActivity.EXTRA_JUMP_TO_TAB, MainPageTabType.WEB))
        idleUntil { activity.supportFragmentManager.fragments.any { it is WebTabFragment && it.view != null } }
        fragment = activity.supportFragmentManager.fragments.first { it is WebTabFragment } as WebTabFragment
        // The casts assume the WebView is the first child of the container's first child; another
        // nesting fails here for every test.
        webView = (fragment.requireView().findViewById<ViewGroup>(R.id.webview_container).getChildAt(0) as ViewGroup).getChildAt(0) as WebView
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
        AccountsManager.onUserLoggedOut()
        ApiStubServer.stop()
    }

    private fun view(id: Int): View = fragment.requireView().findViewById(id)

    @Test
    fun loadsTheTabTargetAndHidesTheLoadingViewOnceThePageIsServed() {
        val shadow = shadowOf(webView)
        // The WEB tab's target is the API server's mall page.
        assertEquals("${base}mall", shadow.lastLoadedUrl)
        // The tab's user agent must carry a token starting with weiche__.
        assertTrue(webView.settings.userAgentString.contains(" weiche__"))
        assertEquals(View.VISIBLE, view(R.id.loading_container).visibility)

        // Reads the page straight from the server over HTTP to show it is really served.
        val html = URL(shadow.lastLoadedUrl).readText()
        assertTrue(html.contains("<title>mall</title>"))
        // The shadow runs no page callbacks, so start and progress are fed by hand; a progress of
        // 80 must already hide the loading view.
        shadow.webViewClient.onPageStarted(webView, shadow.lastLoadedUrl, null)
        shadow.webChromeClient.onProgressChanged(webView, 80)
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, view(R.id.loading_container).visibility)
        assertEquals(View.GONE, view(R.id.error_container).visibility)
    }

    @Test
    fun errorViewShowsForTheFailedPageAndReloadsItOnClick() {
        val shadow = shadowOf(webView)
        val request = object : WebResourceRequest {
            override fun getUrl() = android.net.Uri.parse("${base}mall")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val error = object : WebResourceError() {
            override fun getErrorCode() = -12
            override fun getDescription() = "bad url"
        }
        // isForMainFrame returning true makes this a failure of the page itself, which shows the
        // error view.
        shadow.webViewClient.onReceivedError(webView, request, error)
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, view(R.id.error_container).visibility)

        // Loading about:blank first lets the next assert show that the click loaded mall again
        // rather than leaving the old URL.
        webView.loadUrl("about:blank")
        view(R.id.error_container).performClick()
        assertEquals("${base}mall", shadow.lastLoadedUrl)
        assertEquals(View.GONE, view(R.id.error_container).visibility)
        assertEquals(View.VISIBLE, view(R.id.loading_container).visibility)
    }

    @Test
    fun aViewMadeAgainKeepsItsWebViewFromOtherPages() {
        // the pool outlives tests: start from an empty one, as the app does
        listOf("usedWebViewList", "readyWebViewList", "recyclerWebViewList").forEach {
            (AppWebViewPool::class.java.getDeclaredField(it).apply { isAccessible = true }.get(null) as MutableList<*>).clear()
        }
        val fragments = fragment.parentFragmentManager
        // Detaching and attaching again destroys and rebuilds the fragment's view while the
        // fragment instance stays.
        fragments.beginTransaction().detach(fragment).commitNow()
        fragments.beginTransaction().attach(fragment).commitNow()
        val shown = ((view(R.id.webview_container) as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0) as WebView

        // another page takes a web view from the pool and gives it back
        val other = AppWebViewPool.getWebViewDelegate()
        // Another page binds a pooled web view and recycles it; the click below still loading mall
        // in shown proves the tab kept its own web view.
        other.bind(activity, activity, false, FrameLayout(activity)) {}
        AppWebViewPool.recycle(other)
        shown.loadUrl("about:blank")
        view(R.id.error_container).performClick()
        assertEquals("${base}mall", shadowOf(shown).lastLoadedUrl)
    }

    /** Runs [action] and tells whether the tab loaded its page again. */
    private fun reloads(action: () -> Unit): Boolean {
        // Loads mall first; reloads then returns true only if the last loadUrl carried a Referer
        // header equal to the mall URL.
        webView.loadUrl("${base}mall")
        action()
        ShadowLooper.idleMainLooper()
        return shadowOf(webView).lastAdditionalHttpHeaders?.get("Referer") == "${base}mall"
    }

    @Test
    fun reloadsOnLoginLogoutUserInfoAndAPickedCity() {
        assertTrue(reloads { AccountsManager.onUserLoggedIn(LoginResponse("tab-token")) })
        assertTrue(reloads { AccountsManager.onUserInfoChanged(UserInfo()) })
        assertTrue(reloads { AccountsManager.onUserLoggedOut() })

        assertTrue(reloads {
            // Opens the city picker and clicks the item whose text equals the expected city, which
            // must reload the page.
            LocationManager.showCityPicker(activity)
            ShadowLooper.idleMainLooper()
            val picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
            picker.clickOnItem(picker.items.indexOfFirst { it.toString() == "上海" })
        })
        assertEquals("上海", LocationManager.getCurrentCity()!!.city)
        // The JS bridge registered on the web view must report the picked city in its city info
        // JSON.
        val bridge = shadowOf(webView).getJavascriptInterface("WeicheJSBridge") as WeicheJSBridge
        assertEquals("上海", JSONObject(bridge.getCityInfo()).getString("city_name"))
    }
}
