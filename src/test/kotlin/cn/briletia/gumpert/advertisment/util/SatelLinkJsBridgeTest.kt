/*
 * Opens WebViewActivity on a stub landing page and takes the SatelLinkJsBridge registered on its
 * WebView through Robolectric's shadow. The test then calls the bridge as page script would.
 * deepLinkJump returns 0 when no activity resolves the link and 1 once one does. adShow hits the
 * show tracker, and adClick opens the ad's url in a new WebViewActivity. tearDown takes the
 * activity through pause, stop and destroy before stopping the stub.
 */
package cn.briletia.gumpert.advertisment.util

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebView
import cn.briletia.gumpert.advertisment.net.ConstantParam
import cn.briletia.stub.SatelLinkStubServer
import cn.net.telridor.martin.MartinAppInitializer
import cn.net.telridor.martin.R
import cn.net.telridor.martin.ui.web.WebViewActivity
import java.net.URI
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/** The SatelLinkJsBridge a page in WebViewActivity calls (WebViewDelegate.initJsBridge adds it). */
@RunWith(RobolectricTestRunner::class)
class SatelLinkJsBridgeTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Built from the port of TEST_HOST, so every URL the test builds reaches the stub.
     */
    private val host = "http://127.0.0.1:${URI(ConstantParam.TEST_HOST).port}"
    private lateinit var controller: ActivityController<WebViewActivity>
    private lateinit var bridge: SatelLinkJsBridge

    @Before
    fun setUp() {
        SatelLinkStubServer.start(URI(ConstantParam.TEST_HOST).port)
        MartinAppInitializer.setPrivateAgreementSigned(app)
        val intent = Intent(app, WebViewActivity::class.java).putExtra(WebViewActivity.EXTRA_URL, "$host/landing/page")
        controller = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup()
        // The WebView is found as the first child of the first child of webview_container, so a
        // change to that nesting breaks this lookup.
        val webView = (controller.get().findViewById<ViewGroup>(R.id.webview_container).getChildAt(0) as ViewGroup).getChildAt(0) as WebView
        // Returns the object added under that name; the cast fails if something else was
        // registered.
        bridge = shadowOf(webView).getJavascriptInterface("SatelLinkJsBridge") as SatelLinkJsBridge
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
        SatelLinkStubServer.stop()
    }

    /**
     * Polls for at most 10 s, idling the main looper each round. The final assertTrue names the
     * step that timed out.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        assertTrue(what, done())
    }

    @Test
    fun pageJumpsByDeepLinkAndReportsShowAndClick() {
        // With activity checks on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, and the bridge is expected to answer 0.
        shadowOf(app).checkActivities(true)
        assertEquals(0, bridge.deepLinkJump("carservice://open?from=page"))
        val deepLink = Intent(Intent.ACTION_VIEW, Uri.parse("carservice://open?from=page"))
        // Registers an activity for exactly this deep link, so the same call now resolves.
        shadowOf(app.packageManager).addResolveInfoForIntent(deepLink, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.carservice"; name = "com.carservice.Main" }
        })
        assertEquals(1, bridge.deepLinkJump("carservice://open?from=page"))
        // The started intent carries the deep link's URI unchanged.
        assertEquals(deepLink.data, shadowOf(app).nextStartedActivity.data)

        // The ad the page would pass as JSON. Its tracker and landing URLs all point at the stub.
        val ad = """{"bid_id":"sl-page-1","ad_type":1,"ad_style":4,"title":"页内广告","url":"$host/landing/sl-page-1",
            "ad_source_mark":"SatelLink","show_urls":["$host/track/show/sl-page-1"],"click_urls":["$host/track/click/sl-page-1"]}"""
        bridge.adShow(ad)
        waitFor("show report") { SatelLinkStubServer.trackerHits("show", "sl-page-1") == 1 }
        // the click is handled as SatelLinkAdClickHelper does; its tracker is the page's own
        bridge.adClick(ad)
        // Runs the click handling that was posted to the main looper before the started activity
        // is read.
        ShadowLooper.idleMainLooper()
        val page = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component?.className)
        // The new WebViewActivity receives the ad's url through EXTRA_URL.
        assertEquals("$host/landing/sl-page-1", page.getStringExtra(WebViewActivity.EXTRA_URL))
    }
}
