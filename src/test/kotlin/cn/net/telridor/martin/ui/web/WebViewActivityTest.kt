/*
 * Drives WebViewActivity under Robolectric against pages from ApiStubServer and checks url macros,
 * token headers and cookies, the user agent, the title bar, link and SSL handling, file choosing,
 * back handling, the rewarded-video answer and sharing. Tests open activities through open(),
 * which records every controller so tearDown can pause, stop and destroy them. The shadowed
 * WebView fetches nothing, so servePage fetches the last loaded url itself and replays the client
 * callbacks a browser would make. Bridges are taken from the WebView's registered javascript
 * interfaces. Results are read back from the shadow's last loaded url, its headers and its
 * evaluated javascript.
 */
package cn.net.telridor.martin.ui.web

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.widget.TextView
import cn.briletia.core.manager.NebulaeManager
import cn.briletia.gumpert.advertisment.thirdparty.web.ThirdPartyAdJsBridge
import cn.briletia.gumpert.common.utils.city.CityFactory
import cn.briletia.stub.NebulaeStubServer
import cn.net.telridor.martin.MartinAppInitializer
import cn.briletia.gumpert.locaiton.LocationManager
import cn.briletia.gumpert.umeng.dialog.ShareDialog
import cn.net.telridor.martin.R
import cn.net.telridor.martin.awaitUntil
import cn.net.telridor.martin.manager.AccountsManager
import cn.net.telridor.martin.model.beans.LoginResponse
import cn.net.telridor.martin.stub.ApiStubServer
import cn.net.telridor.martin.utils.MartinRouter
import cn.net.telridor.martin.web.WeicheJSBridge
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import org.robolectric.shadows.ShadowWebView
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL

/** J16 in-app web page and J19 share, through WebViewActivity as MartinRouter starts it; pages come from the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Loopback address on the port setUp starts ApiStubServer on; only urls under it can really be
     * fetched by servePage.
     */
    private val base = "http://127.0.0.1:${ApiStubServer.DEFAULT_PORT}/"
    private val opened = mutableListOf<ActivityController<WebViewActivity>>()

    @Before
    fun setUp() {
        ApiStubServer.start(ApiStubServer.DEFAULT_PORT)
        AccountsManager.onUserLoggedOut()
        // Polls up to 10 s for city 1, idling the main looper and sleeping 20 ms per round; a
        // timeout is not reported here and only shows up later as a failing city assertion.
        val deadline = System.currentTimeMillis() + 10_000
        while (CityFactory.getCityById(1) == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        LocationManager.refreshCurrentCity()
    }

    @After
    fun tearDown() {
        opened.forEach { it.pause().stop().destroy() }
        AccountsManager.onUserLoggedOut()
        ApiStubServer.stop()
    }

    /**
     * extras adds further extras to the same intent; setup() takes the activity through create,
     * start and resume, and the looper is idled so posted work has run before the controller is
     * returned.
     */
    private fun open(url: String, extras: Intent.() -> Unit = {}): ActivityController<WebViewActivity> {
        val intent = Intent(app, WebViewActivity::class.java).putExtra(WebViewActivity.EXTRA_URL, url).apply(extras)
        val controller = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup()
        opened.add(controller)
        ShadowLooper.idleMainLooper()
        return controller
    }

    /** The system WebView X5 falls back to when it has no core of its own (Robolectric shadows it). */
    private fun webView(activity: Activity): WebView =
        (activity.findViewById<ViewGroup>(R.id.webview_container).getChildAt(0) as ViewGroup).getChildAt(0) as WebView

    /** Plays the browser: fetches the loaded page from this machine and reports it to the page's clients. */
    private fun servePage(webView: WebView) {
        val shadow = shadowOf(webView)
        val url = shadow.lastLoadedUrl
        // toASCIIString percent-encodes non-ASCII text, such as 北京 left by macro replacement,
        // before URL opens it.
        val connection = URL(URI(url).toASCIIString()).openConnection() as HttpURLConnection
        // Sends the headers the activity passed with the load, such as Referer and the token
        // header.
        shadow.lastAdditionalHttpHeaders.forEach { (k, v) -> connection.setRequestProperty(k, v) }
        val html = connection.inputStream.bufferedReader().readText()
        // Callbacks follow a browser's order: started, title, progress 100, finished. The title is
        // the text between the first <title> and </title>; without a <title> tag the whole body
        // would become the title.
        shadow.webViewClient.onPageStarted(webView, url, null)
        shadow.webChromeClient.onReceivedTitle(webView, html.substringAfter("<title>").substringBefore("</title>"))
        shadow.webChromeClient.onProgressChanged(webView, 100)
        shadow.webViewClient.onPageFinished(webView, url)
        ShadowLooper.idleMainLooper()
    }

    private fun bridge(webView: WebView) = shadowOf(webView).getJavascriptInterface("WeicheJSBridge") as WeicheJSBridge

    @Test
    fun opensThePageWithItsMacrosReplacedAndShowsItsTitle() {
        // With city 1 current and nobody logged in, city_name becomes 北京, city_id becomes 1, and
        // the android id and token become empty.
        val activity = open("${base}activity?city=__city_name__&city_id=__city_id__&aid=__android_id__&t=__briletia_token__") {
            putExtra(WebViewActivity.EXTRA_TITLE, "活动")
        }.get()
        val webView = webView(activity)
        assertEquals("${base}activity?city=北京&city_id=1&aid=&t=", shadowOf(webView).lastLoadedUrl)
        assertEquals(mapOf("Referer" to ""), shadowOf(webView).lastAdditionalHttpHeaders)
        // The app suffix is weiche__ with package name and version 2.1.0, then PhoneType_ with
        // device brand and display.
        assertTrue(webView.settings.userAgentString.endsWith(" weiche__${app.packageName}/2.1.0 PhoneType_${android.os.Build.BRAND}; ${android.os.Build.DISPLAY}"))
        assertEquals("活动", activity.findViewById<TextView>(R.id.tv_title).text.toString())

        servePage(webView)
        // After the replayed load the page's own title replaces EXTRA_TITLE and the progress bar
        // is gone.
        assertEquals("activity", activity.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progress_bar).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.title_container).visibility)
    }

    @Test
    fun tokenHeaderAndCookieGoOnlyToWhiteListedHostsAndLoginLogoutReload() {
        AccountsManager.onUserLoggedIn(LoginResponse("web-token"))
        // white-listed hosts only get recorded by the shadowed WebView: nothing is fetched from them
        val activity = open("http://shop.m.site-a.example/cart?t=__briletia_token__").get()
        val shadow = shadowOf(webView(activity))
        assertEquals("http://shop.m.site-a.example/cart?t=web-token", shadow.lastLoadedUrl)
        // On a white-listed host the token goes into the url macro, the X-Briletia-Access-Token
        // header and a __vcard_sid__ cookie for that host.
        assertEquals("web-token", shadow.lastAdditionalHttpHeaders["X-Briletia-Access-Token"])
        assertEquals("__vcard_sid__=web-token", CookieManager.getInstance().getCookie("http://shop.m.site-a.example/"))

        // The ApiStubServer host is not white-listed: it gets no token header and no cookie. Nor
        // is a different domain that merely contains site-a.example.
        val other = shadowOf(webView(open("${base}other").get()))
        assertNull(other.lastAdditionalHttpHeaders["X-Briletia-Access-Token"])
        assertNull(CookieManager.getInstance().getCookie(base))
        assertNull(shadowOf(webView(open("http://site-a.example.net/").get())).lastAdditionalHttpHeaders["X-Briletia-Access-Token"])

        // Logging out reloads the first page with the token header set to empty, not removed;
        // logging in again reloads it with the new token.
        AccountsManager.onUserLoggedOut()
        ShadowLooper.idleMainLooper()
        assertEquals("", shadow.lastAdditionalHttpHeaders["X-Briletia-Access-Token"])
        AccountsManager.onUserLoggedIn(LoginResponse("new-token"))
        ShadowLooper.idleMainLooper()
        assertEquals("new-token", shadow.lastAdditionalHttpHeaders["X-Briletia-Access-Token"])
    }

    @Test
    fun thirdPartyPagesKeepTheUserAgentBeforeMQQBrowser() {
        val appUa = webView(open("${base}a").get()).settings.userAgentString
        val originUa = webView(open("${base}ad") { putExtra(WebViewActivity.EXTRA_NEED_ORIGIN_UA, true) }.get()).settings.userAgentString
        assertFalse(originUa.contains("weiche__"))
        // The original user agent is the app's one cut before " weiche__", so the extra only drops
        // the app suffix.
        assertEquals(appUa.substringBefore(" weiche__"), originUa)
    }

    @Test
    fun fullScreenFlagHidesTheTitleBarAndLinksOpenInPlaceOrAsIntents() {
        // The title bar is hidden from the start and stays hidden once the page has loaded.
        val activity = open("${base}game?need_full_screen=1") { putExtra(WebViewActivity.EXTRA_NEED_FULL_SCREEN, true) }.get()
        val webView = webView(activity)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.title_container).visibility)
        servePage(webView)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.title_container).visibility)

        val client = shadowOf(webView).webViewClient
        // An SRC_ANCHOR_TYPE hit-test result makes the next load look like a tap on a link.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "${base}next"))
        // true means the client loaded the url itself, with macros replaced and the current page's
        // url as Referer; on that next page the title bar shows again.
        assertTrue(client.shouldOverrideUrlLoading(webView, "${base}next?city=__city_name__"))
        assertEquals("${base}next?city=北京", shadowOf(webView).lastLoadedUrl)
        assertEquals("${base}game?need_full_screen=1", shadowOf(webView).lastAdditionalHttpHeaders["Referer"])
        servePage(webView)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.title_container).visibility)

        // Other schemes are also taken over, but as an ACTION_VIEW intent carrying the url as
        // data.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"))
        val call = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, call.action)
        assertEquals(Uri.parse("tel:10086"), call.data)

        var cancelled = false
        // The client must cancel on an SSL error, and it is handed a null SslError.
        client.onReceivedSslError(webView, object : SslErrorHandler() {
            override fun cancel() { cancelled = true }
        }, null as SslError?)
        assertTrue(cancelled)
    }

    @Test
    fun fileChooserPicksContentOfThePagesTypeAndHandsItToThePage() {
        val activity = open("${base}upload").get()
        val webView = webView(activity)
        var chosen: Array<Uri>? = null
        val params = object : android.webkit.WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
        }
        // true means the client keeps the callback. The pick intent it starts carries the page's
        // accept type, and the RESULT_OK uri reaches the callback as a one-element array.
        assertTrue(shadowOf(webView).webChromeClient.onShowFileChooser(webView, { chosen = it }, params))
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        assertEquals("image/*", pick.intent.type)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/1")))
        assertEquals(listOf(Uri.parse("content://media/1")), chosen?.toList())
    }

    @Test
    fun backGoesThroughThePageInterceptionThenTheHistoryThenCloses() {
        val activity = open("${base}first").get()
        val webView = webView(activity)
        val shadow = shadowOf(webView)
        bridge(webView).shouldInterceptBack()
        ShadowLooper.idleMainLooper()
        // While the page intercepts back, a press calls javascript:clickBackEvent() and the
        // activity stays open.
        activity.onBackPressed()
        assertEquals("javascript:clickBackEvent()", shadow.lastEvaluatedJavascript)
        assertFalse(activity.isFinishing)

        bridge(webView).cancelInterceptBack()
        ShadowLooper.idleMainLooper()
        // With interception cancelled and history available, a press goes back one page and shows
        // the close icon instead of finishing.
        shadow.setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, shadow.goBackInvocations)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_close).visibility)
        assertFalse(activity.isFinishing)
        // a second press within 500 ms leaves
        activity.onBackPressed()
        assertTrue(activity.isFinishing)

        val second = open("${base}second").get()
        // goBackNow finishes the activity when the WebView cannot go back.
        bridge(webView(second)).goBackNow()
        ShadowLooper.idleMainLooper()
        assertTrue(second.isFinishing)

        val third = open("${base}third").get()
        third.findViewById<View>(R.id.iv_close).performClick()
        assertTrue(third.isFinishing)
    }

    @Test
    fun pagesRewardedVideoRequestIsAnsweredWithStateZeroWhenNoProviderHasOne() {
        // the ad stand-ins serve no rewarded video
        NebulaeStubServer.start(URI(cn.briletia.core.base.net.ConstantParam.TEST_HOST).port)
        // Signing the agreement is followed by waiting for NebulaeManager to initialise, with
        // NebulaeStubServer listening on TEST_HOST's port.
        MartinAppInitializer.setPrivateAgreementSigned(app)
        assertTrue(awaitUntil { NebulaeManager.isInitialized() })
        val shadow = shadowOf(webView(open("${base}game").get()))
        (shadow.getJavascriptInterface("ThirdPartyAdJsBridge") as ThirdPartyAdJsBridge).showRewardedVideoAd(1, "sdk_test_inter")
        // The answer arrives asynchronously as callbackShowRewardedVideoAd with status 0 in its
        // JSON; the script is the failure message.
        assertTrue(awaitUntil { shadow.lastEvaluatedJavascript.orEmpty().startsWith("javascript:callbackShowRewardedVideoAd(") })
        assertTrue(shadow.lastEvaluatedJavascript, shadow.lastEvaluatedJavascript.contains("\"status\":0"))
        NebulaeStubServer.stop()
    }

    @Test
    fun pageShareJsonShowsTheShareButtonThatOpensTheShareDialog() {
        val activity = open("${base}news").get()
        val webView = webView(activity)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.iv_share).visibility)
        // shareNow false only reveals the share icon. The dialog appears once the icon is tapped,
        // and choosing a target dismisses it.
        bridge(webView).showShareIcon("""{"title":"标题","summary":"摘要","link":"${base}news","imgurl":"${base}img/a.png"}""", false)
        ShadowLooper.idleMainLooper()
        assertNull(activity.supportFragmentManager.findFragmentByTag("SHARE_DIALOG"))
        activity.findViewById<View>(R.id.iv_share).performClick()
        ShadowLooper.idleMainLooper()
        val dialog = activity.supportFragmentManager.findFragmentByTag("SHARE_DIALOG") as ShareDialog
        // A link share becomes a UMWeb with its title from title and its thumbnail from imgurl.
        val web = dialog.shareActionMedia() as UMWeb
        assertEquals("标题", web.title)
        assertEquals("${base}img/a.png", web.thumb.asUrlImage())
        dialog.requireDialog().findViewById<View>(R.id.wx_friends_container).performClick()
        ShadowLooper.idleMainLooper()
        assertNull(activity.supportFragmentManager.findFragmentByTag("SHARE_DIALOG"))

        // shareNow opens the dialog at once; a picture share shows its preview
        bridge(webView).showShareIcon("""{"picurls":["${base}img/p.png"]}""", true)
        ShadowLooper.idleMainLooper()
        val picture = activity.supportFragmentManager.findFragmentByTag("SHARE_DIALOG") as ShareDialog
        assertTrue(picture.shareActionMedia() is UMImage)
        assertEquals(View.VISIBLE, picture.requireDialog().findViewById<View>(R.id.iv_share_image).visibility)
    }

    @Test
    fun routerShareRouteOpensTheShareDialogForWebAndPictureShares() {
        val activity = open("${base}host").get()
        // The share route returns no intent and shows the dialog on the given activity; type=2
        // with imgurl gives an image share.
        assertNull(MartinRouter.getIntentByUrl(activity, Uri.parse("martin://share?type=2&imgurl=${base}img/s.png")))
        ShadowLooper.idleMainLooper()
        val picture = activity.supportFragmentManager.findFragmentByTag("SHARE_DIALOG") as ShareDialog
        assertEquals("${base}img/s.png", (picture.shareActionMedia() as UMImage).asUrlImage())
        // Closed first so that only the web share dialog carries the tag at the next lookup.
        picture.requireDialog().findViewById<View>(R.id.iv_close).performClick()
        ShadowLooper.idleMainLooper()

        MartinRouter.getIntentByUrl(activity, Uri.parse("martin://share?title=T&link=${base}l&imgurl=${base}img/w.png"))
        ShadowLooper.idleMainLooper()
        val web = activity.supportFragmentManager.findFragmentByTag("SHARE_DIALOG") as ShareDialog
        assertEquals("T", (web.shareActionMedia() as UMWeb).title)
    }

    private fun ShareDialog.shareActionMedia(): Any? {
        // Reads the private shareAction field by reflection and returns its share content's media;
        // it throws if the field is renamed or still null.
        val field = ShareDialog::class.java.getDeclaredField("shareAction").apply { isAccessible = true }
        return (field.get(this) as com.umeng.socialize.ShareAction).shareContent.mMedia
    }
}
