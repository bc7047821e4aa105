/*
 * Robolectric tests of the ad views and utilities beneath the helpers: web view settings, banner
 * and feed view factories, listener routing per ad, downloads, tracker macros, config error
 * handling and feed video playback. setUp brings up the ad library against NebulaeStubServer as
 * the helper tests do. It also starts a JDK HttpServer on a free loopback port that records every
 * request and serves a 404 APK and a truncated APK. Tests build NebulaeAd objects that point at
 * that server, record listener calls in events and assert on them, on toasts and on the recorded
 * requests.
 */
package cn.briletia.core.nebulae

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import cn.briletia.core.R
import cn.briletia.core.base.net.APIResult
import cn.briletia.core.base.net.ConstantParam
import cn.briletia.core.helper.AdNativeExpressHelper
import cn.briletia.core.listener.BannerListener
import cn.briletia.core.listener.BaseListener
import cn.briletia.core.listener.NativeExpressListener
import cn.briletia.core.manager.NebulaeManager
import cn.briletia.core.nebulae.model.bean.NebulaeAd
import cn.briletia.core.nebulae.model.bean.NebulaeAdType
import cn.briletia.core.nebulae.model.bean.NebulaeNativeAd
import cn.briletia.core.nebulae.net.APIResponse
import cn.briletia.core.nebulae.net.repository.NebulaeRepository
import cn.briletia.core.nebulae.track.NebulaeAdHelper
import cn.briletia.core.nebulae.util.WebViewCachePool
import cn.briletia.core.nebulae.util.download.DownloadApkUtil
import cn.briletia.core.nebulae.view.BannerAdViewFactory
import cn.briletia.core.nebulae.view.FeedAdViewFactory
import cn.briletia.core.nebulae.view.WebActivity
import cn.briletia.core.utils.ToastUtils
import xyz.doikki.videoplayer.player.VideoView
import cn.briletia.stub.NebulaeStubServer
import cn.net.telridor.martin.MartinAppInitializer
import cn.net.telridor.martin.awaitUntil
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class NebulaeAdViewsTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val events = mutableListOf<String>()
    /**
     * The HTTP server's handler thread adds to this list while the test thread reads it, so it
     * must be a concurrent list.
     */
    private val requests = CopyOnWriteArrayList<String>()
    private lateinit var activity: Activity
    private lateinit var container: FrameLayout
    private lateinit var server: HttpServer
    private lateinit var local: String

    @Before
    fun setUp() {
        NebulaeStubServer.start(URI(ConstantParam.TEST_HOST).port)
        MartinAppInitializer.setPrivateAgreementSigned(app)
        waitFor("ad library ready") { NebulaeManager.isInitialized() }
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        container = FrameLayout(activity)
        activity.setContentView(container)
        // trackers and APK files: a missing file, and one whose connection drops after its first bytes
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            requests += exchange.requestURI.toString()
            when (exchange.requestURI.path) {
                "/files/missing.apk" -> exchange.sendResponseHeaders(404, -1)
                "/files/cut.apk" -> {
                    // Announces 100,000 bytes but sends only 1,000, so the client sees the
                    // connection end mid-file.
                    exchange.sendResponseHeaders(200, 100_000)
                    exchange.responseBody.write(ByteArray(1_000))
                    exchange.responseBody.flush()
                }
                else -> exchange.sendResponseHeaders(200, -1)
            }
            try {
                exchange.close()
            } catch (e: IOException) {
                // the cut file ends short of its length
            }
        }
        server.start()
        local = "http://127.0.0.1:${server.address.port}"
        // ToastUtils keeps mLastToast in a private field of a shared object; nulling it by
        // reflection starts each test without a toast kept from an earlier one.
        ToastUtils::class.java.getDeclaredField("mLastToast").apply { isAccessible = true }.set(ToastUtils, null)
    }

    @After
    fun tearDown() {
        server.stop(0)
        NebulaeStubServer.stop()
    }

    /**
     * Fails the test with the label and the events so far when awaitUntil gives up.
     */
    private fun waitFor(what: String, done: () -> Boolean) =
        assertTrue("$what; events $events", awaitUntil(16, 40, done))

    /**
     * Each listener tags events with its own name, so a test can tell which of two listeners heard
     * a click.
     */
    private fun bannerListener(name: String) = object : BannerListener {
        override fun onAdClicked(providerType: String) { events += "$name clicked:$providerType" }
    }

    private fun feedListener(name: String) = object : NativeExpressListener {
        override fun onNativeAdLoaded(providerType: String, adList: MutableList<NebulaeNativeAd>?) { events += "$name loaded" }
        override fun onAdClicked(providerType: String, adObject: NebulaeNativeAd?) { events += "$name clicked:$providerType" }
    }

    /**
     * A picture ad of the given style whose landing URL is on the local server.
     */
    private fun picture(bid: String, style: String) =
        NebulaeAd(bid_id = bid, ad_type = NebulaeAdType.PIC.value, ad_style = style, url = "$local/landing/$bid")

    /** The banner's pager holds its pages in a RecyclerView: a page view is made once and bound to one ad after another. */
    @Suppress("UNCHECKED_CAST")
    private fun bannerAdapter(banner: View) =
        (banner.findViewById<ViewGroup>(R.id.bannerView).getChildAt(0) as ViewPager2).adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>

    @Test
    fun adWebViewsLoadNoPlainHttpContentIntoSecurePages() {
        // Both the pooled web view and the landing page's web view must refuse mixed content.
        val pooled = WebViewCachePool.getInstance(app).getWebView()
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, pooled.settings.mixedContentMode)
        val landing = Robolectric.buildActivity(WebActivity::class.java,
            Intent(app, WebActivity::class.java).putExtra("url", "$local/landing/nb-banner-1")).setup().get()
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, landing.findViewById<WebView>(R.id.webView).settings.mixedContentMode)
    }

    @Test
    fun aClickOnTheFirstOfTwoBannersGoesToTheFirstBannersListener() {
        val first = BannerAdViewFactory.getAdView(container, arrayListOf(picture("b1", "BANNER_HORIZONTAL_IMAGE")), "XLYB", bannerListener("first"))
        // The second banner is built afterwards with its own listener and must not take over the
        // first one's clicks.
        BannerAdViewFactory.getAdView(FrameLayout(activity), arrayListOf(picture("b2", "BANNER_HORIZONTAL_IMAGE")), "CSJ", bannerListener("second"))
        val adapter = bannerAdapter(first)
        // The page is created and bound through the adapter by hand, then clicked.
        val page = adapter.onCreateViewHolder(container, adapter.getItemViewType(0))
        adapter.onBindViewHolder(page, 0)
        page.itemView.performClick()
        assertEquals(listOf("first clicked:XLYB"), events)
    }

    @Test
    fun aBannerPageThatShowedAnH5AdShowsTheNextImageAd() {
        val h5 = NebulaeAd(bid_id = "h5", ad_type = NebulaeAdType.H5_SOURCE.value, ad_style = "BANNER_HORIZONTAL_IMAGE", h5_src = "<p>停车</p>")
        val banner = BannerAdViewFactory.getAdView(container, arrayListOf(h5, picture("b1", "BANNER_HORIZONTAL_IMAGE")), "XLYB", bannerListener("banner"))
        val adapter = bannerAdapter(banner)
        val page = adapter.onCreateViewHolder(container, adapter.getItemViewType(0))
        // The same holder is bound to the H5 ad and then to the image ad, as the pager reuses its
        // pages.
        adapter.onBindViewHolder(page, 0)
        adapter.onBindViewHolder(page, 1)
        // After rebinding, the image must be visible again and the web view container hidden.
        assertEquals(View.VISIBLE, page.itemView.findViewById<View>(R.id.iv_image).visibility)
        assertEquals(View.GONE, page.itemView.findViewById<View>(R.id.webview_container).visibility)
    }

    @Test
    fun aClickOnTheFirstOfTwoFeedAdsGoesToTheFirstAdsListener() {
        val first = FeedAdViewFactory.getAdView(container, picture("f1", "LEFT_TEXT_RIGHT_IMAGE"), "XLYB", feedListener("first"))
        FeedAdViewFactory.getAdView(FrameLayout(activity), picture("f2", "LEFT_TEXT_RIGHT_IMAGE"), "CSJ", feedListener("second"))
        // A click on the first feed view must reach only the first listener.
        first.performClick()
        assertEquals(listOf("first clicked:XLYB"), events)
    }

    @Test
    fun aNativeExpressAdShownAfterAnotherScreensLoadReportsToItsOwnListener() {
        val ads = mutableListOf<NebulaeNativeAd>()
        // Delegates to feedListener("first"), so clicks are tagged first, while the loaded
        // callback only collects the ads.
        AdNativeExpressHelper(activity).getExpressList("sdk_test_feed", object : NativeExpressListener by feedListener("first") {
            override fun onNativeAdLoaded(providerType: String, adList: MutableList<NebulaeNativeAd>?) { ads += adList.orEmpty() }
        })
        waitFor("first list") { ads.isNotEmpty() }
        // A second helper loads its own list with a different listener before the first ad is
        // shown.
        AdNativeExpressHelper(activity).getExpressList("sdk_test_feed", feedListener("second"))
        waitFor("second list") { "second loaded" in events }
        AdNativeExpressHelper.show(ads[0], container)
        container.getChildAt(0).performClick()
        // The click on the first list's ad goes to the first listener, even though the second load
        // came later.
        assertEquals(listOf("second loaded", "first clicked:XLYB"), events)
    }

    @Test
    fun downloadEventsGoToTheListenerOfTheAdDownloaded() {
        // A download ad whose APK path answers 404, with show and start-download trackers on the
        // local server.
        fun ad(bid: String) = NebulaeAd(bid_id = bid, ad_type = NebulaeAdType.DOWNLOAD.value, url = "$local/files/missing.apk",
            show_urls = listOf("$local/track/show/$bid"), start_download_urls = listOf("$local/track/download/$bid"))
        fun listener(name: String) = object : BaseListener {
            override fun onStartDownload(providerType: String) { events += "$name download:$providerType" }
        }
        val first = ad("d1")
        // Each ad is reported shown with its own listener, and the download of the first must
        // notify only the first.
        NebulaeAdHelper.reportAdShow(first, listener("first"))
        NebulaeAdHelper.reportAdShow(ad("d2"), listener("second"))
        NebulaeAdHelper.startDownLoad(activity, first.url, first)
        // confirm, then confirm the download off Wi-Fi
        waitFor("download started") {
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.getButton(AlertDialog.BUTTON_POSITIVE)?.performClick()
            events.isNotEmpty()
        }
        assertEquals(listOf("first download:XLYB"), events)
        // The 404 ends the download with the download-failed toast.
        waitFor("download of the missing file ended") { ShadowToast.getTextOfLatestToast() == "下载失败" }
    }

    @Test
    fun configAnsweredWithAnErrorCodeIsAnError() {
        // A response carrying an error code and a message must become APIResult.Error, not a
        // success.
        val result = runBlocking { NebulaeRepository.executeResponse(APIResponse(1001, "广告位已下线", "")) }
        assertTrue(result.toString(), result is APIResult.Error)
    }

    @Test
    fun secondsTimestampMacroIsFilledWithSeconds() {
        val now = System.currentTimeMillis() / 1000
        val point = NebulaeAdHelper.replaceUrlPoint("$local/track/click?ts=__TS_SECOND__", NebulaeAd())
        // The macro is replaced by the current time in seconds, and the five-second window allows
        // for the test's own run time.
        assertTrue(point, point.substringAfter("ts=").toLong() in now..now + 5)
        // The same replacement must happen when a tracker URL is fetched, checked on the query the
        // server received.
        NebulaeAdHelper.executeGetRequests(listOf("$local/track/show?ts=__TS_SECOND__"))
        waitFor("tracker called") { requests.isNotEmpty() }
        assertTrue(requests.toString(), requests.single().substringAfter("ts=").toLong() in now..now + 5)
    }

    /**
     * Shared by the two download tests: a failed download must show the failure toast, delete the
     * partial file and never call onDownloadFinish.
     */
    private fun download(path: String) {
        DownloadApkUtil.downApk("$local$path", object : DownloadApkUtil.DownloadCallBack {
            override fun onDownloadStart() {}
            override fun onDownloadFinish() { events += "finished" }
            override fun onInstallStart() {}
            override fun onInstallFinish() {}
        })
        // mLastFilePath is read right after downApk, so it names the file that the failure must
        // remove.
        val file = File(DownloadApkUtil.mLastFilePath)
        waitFor("failure shown") { ShadowToast.getTextOfLatestToast() == "下载失败" && !file.exists() }
        assertTrue(events.isEmpty())
    }

    @Test
    fun downloadAnsweredWithAnErrorStatusReportsTheFailure() = download("/files/missing.apk")

    @Test
    fun downloadCutOffMidFileReportsTheFailure() = download("/files/cut.apk")

    @Test
    fun autoPlayingFeedVideoPausedOutOfViewPlaysOnBackInView() {
        // A feed video ad; ShadowMediaPlayer is told that the URL holds 60 s of media with no
        // preparation delay, so playback can start.
        val video = picture("v1", "HORIZONTAL_FULL_IMAGE").apply { is_video_ad = 1; video_url = "$local/files/drive.mp4" }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.video_url), ShadowMediaPlayer.MediaInfo(60_000, 0))
        val player = FeedAdViewFactory.getAdView(container, video, "XLYB", feedListener("feed")).findViewById<VideoView>(R.id.player)
        waitFor("playing") { player.currentPlayState == VideoView.STATE_PLAYING }
        // Hiding the window must pause the player, and showing it again must resume play.
        player.dispatchWindowVisibilityChanged(View.GONE)
        assertEquals(VideoView.STATE_PAUSED, player.currentPlayState)
        player.dispatchWindowVisibilityChanged(View.VISIBLE)
        assertEquals(VideoView.STATE_PLAYING, player.currentPlayState)
    }
}
