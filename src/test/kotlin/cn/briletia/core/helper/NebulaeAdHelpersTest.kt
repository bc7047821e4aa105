/*
 * Robolectric tests that run the splash, banner, interstitial, native express and reward helpers,
 * ad clicks and the weighted provider choice against NebulaeStubServer on the test host's port.
 * setUp starts that server and signs the privacy agreement so the app initializer brings up the ad
 * library. It waits until the library is initialized and gives each test a fresh activity with a
 * FrameLayout as ad container. Listeners append tagged strings to events, and tests assert on
 * their order and on the server's recorded statistics and tracker hits; tearDown stops the server.
 */
package cn.briletia.core.helper

import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import cn.briletia.core.listener.BannerListener
import cn.briletia.core.listener.InterListener
import cn.briletia.core.listener.NativeExpressListener
import cn.briletia.core.listener.RewardListener
import cn.briletia.core.config.NebulaeAdConfig
import cn.briletia.core.listener.SplashListener
import cn.briletia.core.manager.NebulaeManager
import cn.briletia.core.nebulae.model.bean.AConfigsGroup
import cn.briletia.core.nebulae.model.bean.AdConfig
import cn.briletia.core.nebulae.model.bean.ConfigsGroup
import cn.briletia.core.nebulae.model.bean.NebulaeAd
import cn.briletia.core.nebulae.model.bean.NebulaeAdType
import cn.briletia.core.nebulae.model.bean.NebulaeNativeAd
import cn.briletia.core.nebulae.model.bean.Tracker
import cn.briletia.core.nebulae.track.NebulaeAdClickHelper
import cn.briletia.core.nebulae.util.download.DownloadApkUtil
import cn.briletia.core.nebulae.view.WebActivity
import cn.briletia.core.nebulae.widget.AdDialog
import cn.briletia.core.utils.DispatchAdUtil
import cn.briletia.stub.NebulaeStubServer
import cn.net.telridor.martin.MartinAppInitializer
import cn.briletia.core.R
import cn.net.telridor.martin.awaitUntil
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URI
import java.util.concurrent.TimeUnit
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class NebulaeAdHelpersTest {

    /**
     * Read through a getter, so each use gets the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Every listener appends kind:provider strings here, and waitFor prints the list when it
     * fails.
     */
    private val events = mutableListOf<String>()
    private lateinit var activity: Activity
    private lateinit var container: FrameLayout

    @Before
    fun setUp() {
        // The stub takes its port from TEST_HOST, so the library's requests to the test host reach
        // it.
        NebulaeStubServer.start(URI(cn.briletia.core.base.net.ConstantParam.TEST_HOST).port)
        // as the app does once the user agrees: MartinAppInitializer.initSatelLink sets up the ad library
        MartinAppInitializer.setPrivateAgreementSigned(app)
        // Initialization finishes asynchronously after the agreement is signed, so no test may
        // start before isInitialized is true.
        waitFor("ad library ready") { NebulaeManager.isInitialized() }
        // setup() takes the activity through create, start and resume, so the container set below
        // is part of a live activity.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        container = FrameLayout(activity)
        activity.setContentView(container)
    }

    @After
    fun tearDown() = NebulaeStubServer.stop()

    /**
     * Keeps polling done through awaitUntil and fails the test with the label and the events so
     * far when it gives up.
     */
    private fun waitFor(what: String, done: () -> Boolean) =
        assertTrue("$what; events $events", awaitUntil(16, 40, done))

    /** Failures of single providers (the SDK stand-ins answer no fill) may come first, depending on the weighted pick. */
    private fun shown() = events.filterNot { it.startsWith("failed:") }

    private val splashListener = object : SplashListener {
        override fun onAdLoaded(providerType: String) { events += "loaded:$providerType" }
        override fun onAdExposure(providerType: String) { events += "exposure:$providerType" }
        override fun onAdClicked(providerType: String) { events += "clicked:$providerType" }
        override fun onAdDismissed(providerType: String) { events += "dismissed:$providerType" }
        override fun onAdFailed(providerType: String, failedMsg: String?) { events += "failed:$providerType" }
        override fun onAdFailedAll(failedMsg: String?) { events += "failedAll" }
    }

    @Test
    fun splashFallsThroughTheSdkNoFillShowsTheOwnAdAndIsDismissedAfterItsCountdown() {
        AdSplashHelper.show(activity, container, splashListener)
        // Exposure alone is not enough: the ad view must also have been added to the container.
        waitFor("splash shown") { "exposure:XLYB" in events && container.childCount > 0 }
        waitFor("statistics and show report") {
            NebulaeStubServer.statistics("sdk_test_splash").isNotEmpty() && NebulaeStubServer.trackerHits("show", "nb-splash-1") == 1
        }
        val statistics = NebulaeStubServer.statistics("sdk_test_splash").single()
        // Exactly one statistics upload for the slot, marking the request as filled and xlyb as
        // the winner.
        assertTrue(statistics, statistics.contains("\"is_fill\":1") && statistics.contains("\"winner\":\"xlyb\""))
        // under the id that its config request sent
        assertTrue(statistics, statistics.contains("\"req_id\":\"${NebulaeStubServer.configReqId("sdk_test_splash")}\""))

        container.findViewById<View>(R.id.tv_jump_to_ad_target).performClick()
        // The click opens the landing page in WebActivity, taken from the shadow application's
        // queue of started activities.
        val web = shadowOf(app).nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component?.className)
        waitFor("click report") { NebulaeStubServer.trackerHits("click", "nb-splash-1") == 1 }

        // the click paused the countdown; the skip button ends the splash
        container.findViewById<View>(R.id.ll_skip).performClick()
        // Exposure is expected before loaded, and exactly one dismissed after the skip click.
        assertEquals(listOf("exposure:XLYB", "loaded:XLYB", "clicked:XLYB", "dismissed:XLYB"), shown())
    }

    @Test
    fun halfScreenSplashByItsStyleIsDismissedByItsCountdown() {
        AdSplashHelper.show(activity, "sdk_test_splash_half", container, splashListener)
        waitFor("splash shown") { "exposure:XLYB" in events }
        assertTrue(container.findViewById<View>(R.id.fl_logo) != null)
        // Runs 3.5 s of main-looper time so the half-screen splash's countdown can end without any
        // click.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS)
        // There is no clicked entry, so the dismissal came from the countdown.
        assertEquals(listOf("exposure:XLYB", "loaded:XLYB", "dismissed:XLYB"), shown())
    }

    @Test
    fun bannerAndInterstitialAndNativeExpressShowTheOwnNetworksAds() {
        AdBannerHelper().show(activity, container, object : BannerListener {
            override fun onAdLoaded(providerType: String) { events += "banner:$providerType" }
            override fun onAdFailedAll(failedMsg: String?) { events += "failedAll" }
        })
        waitFor("banner") { "banner:XLYB" in events && container.childCount > 0 }
        waitFor("banner show report") { NebulaeStubServer.trackerHits("show", "nb-banner-1") == 1 }
        // the next page is the horizontal image banner by its style
        ShadowLooper.idleMainLooper(NebulaeAdConfig.Banner.slideIntervalTime.toLong(), TimeUnit.MILLISECONDS)
        waitFor("horizontal image banner") { container.findViewById<View>(R.id.iv_image) != null }

        AdInterHelper.loadAd(activity, object : InterListener {
            override fun onAdLoaded(providerType: String) { events += "inter:$providerType" }
            override fun onAdShow(providerType: String) { events += "interShow:$providerType" }
            override fun onAdFailedAll(failedMsg: String?) { events += "failedAll" }
        })
        waitFor("interstitial loaded") { "inter:XLYB" in events }
        // show is a separate step after the loaded callback, and idling the looper lets the
        // AdDialog appear.
        AdInterHelper.show(activity)
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is AdDialog && dialog.isShowing)
        // a deep link nothing here opens falls back to the landing page
        dialog.findViewById<View>(R.id.image).performClick()
        assertEquals(WebActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        // The failed deep link still counts as one click hit for nb-inter-1.
        waitFor("deep link fail report") { NebulaeStubServer.trackerHits("click", "nb-inter-1") == 1 }

        val ads = mutableListOf<NebulaeNativeAd>()
        AdNativeExpressHelper(activity).getExpressList("sdk_test_feed", object : NativeExpressListener {
            override fun onNativeAdLoaded(providerType: String, adList: MutableList<NebulaeNativeAd>?) { ads += adList.orEmpty() }
            override fun onAdFailedAll(failedMsg: String?) { events += "failedAll" }
        })
        waitFor("native express ads") { ads.isNotEmpty() }
        val feed = FrameLayout(activity)
        container.addView(feed)
        // show is static: it takes an ad from a list loaded by another helper instance and renders
        // it into feed.
        AdNativeExpressHelper.show(ads[0], feed)
        assertTrue(feed.childCount > 0)
        assertTrue("failedAll" !in events)
    }

    @Test
    fun noProviderFillingOrTheServerDownEndsInFailedAll() {
        // ad_nofill is a slot where every provider, KS and XLYB, answers no fill.
        AdBannerHelper().show(activity, container, "ad_nofill", object : BannerListener {
            override fun onAdFailed(providerType: String, failedMsg: String?) { events += "failed:$providerType" }
            override fun onAdFailedAll(failedMsg: String?) { events += "failedAll" }
        })
        waitFor("failed all") { "failedAll" in events }
        // Compared as a set because the weighted pick decides which provider fails first.
        assertEquals(setOf("failed:KS", "failed:XLYB", "failedAll"), events.toSet())
        waitFor("statistics of the unfilled request") { NebulaeStubServer.statistics("ad_nofill").isNotEmpty() }
        // Even an unfilled request uploads statistics, with is_fill 0.
        assertTrue(NebulaeStubServer.statistics("ad_nofill").single().contains("\"is_fill\":0"))

        events.clear()
        // With the stub stopped the splash config request fails as well, so failedAll must come
        // and nothing may be put into the container.
        NebulaeStubServer.stop()
        AdSplashHelper.show(activity, container, splashListener)
        waitFor("failed all without the server") { "failedAll" in events }
        assertEquals(0, container.childCount)
    }

    @Test
    fun helpersThatReturnedEarlyAreDestroyedAndABannerByIdTimesOutOnAHangingConfigRequest() {
        // destroy on helpers that never loaded anything must not throw.
        AdBannerHelper().destroy()
        AdNativeExpressHelper(activity).apply { getExpressList("") }.destroyAllExpressAd()

        // a server that takes the connection and never answers
        NebulaeStubServer.stop()
        // A plain ServerSocket on the same loopback port accepts connections but never reads or
        // answers. The banner's config request therefore hangs until the library's timeout reports
        // failedAll with its timeout message, and use closes the socket afterwards.
        ServerSocket(URI(cn.briletia.core.base.net.ConstantParam.TEST_HOST).port, 50, InetAddress.getLoopbackAddress()).use {
            AdBannerHelper().show(activity, container, "ad_banner_silent", object : BannerListener {
                override fun onAdFailedAll(failedMsg: String?) { events += "failedAll:$failedMsg" }
            })
            waitFor("config request timed out") { events.isNotEmpty() }
            assertEquals(listOf("failedAll:请求超时"), events)
        }
    }

    @Test
    fun startInstallOfAnSdkWinnerReportsItsStartInstallUrls() {
        val host = cn.briletia.core.base.net.ConstantParam.TEST_HOST.trimEnd('/')
        // A tracker with separate show and start-install URLs on the stub, so each kind of hit can
        // be counted.
        val tracker = Tracker("t-inst", show_urls = listOf("$host/track/show/t-inst"),
            start_install_urls = listOf("$host/track/install/t-inst"))
        val configs = ConfigsGroup().apply { add(AdConfig(sdk = "CSJ", trackers = arrayListOf(tracker))) }
        // Reporting START_INSTALL_URLS for the CSJ config must call only that tracker's
        // start-install URLs.
        AdBannerHelper().report(AConfigsGroup(configs), "CSJ", BaseHelper.ReportType.START_INSTALL_URLS)
        waitFor("start install report") { NebulaeStubServer.trackerHits("install", "t-inst") == 1 }
        // The show URL of the same tracker stays untouched.
        assertEquals(0, NebulaeStubServer.trackerHits("show", "t-inst"))
    }

    @Test
    fun rewardedAdsReportEachProvidersNoFillThenFailedAll() {
        // no provider here has rewarded videos: the own network has none, the SDK stand-ins answer no fill
        val rewardListener = object : RewardListener {
            override fun onAdStartRequest(providerType: String) { events += "start:$providerType" }
            override fun onAdLoaded(providerType: String) { events += "loaded:$providerType" }
            override fun onAdFailed(providerType: String, failedMsg: String?) { events += "failed:$providerType" }
            override fun onAdFailedAll(failedMsg: String?) { events += "failedAll" }
        }
        // Each provider is tried in turn, XLYB then KS, with a start and a failure each before
        // failedAll; the same list is expected for all three entry points below.
        val expected = listOf("start:XLYB", "failed:XLYB", "start:KS", "failed:KS", "failedAll")
        AdRewardHelper.loadAd(activity, "sdk_test_inter", rewardListener)
        waitFor("reward failed all") { "failedAll" in events }
        assertEquals(expected, events)
        waitFor("statistics of the reward request") { NebulaeStubServer.statistics("sdk_test_inter").isNotEmpty() }

        events.clear()
        // mAdIdMap is shared library state; pointing ad_reward at this slot lets loadAndShow,
        // which takes no slot id, request the same config.
        NebulaeAdConfig.mAdIdMap["ad_reward"] = "sdk_test_inter"
        AdRewardProHelper.loadAndShow(activity, rewardListener)
        waitFor("reward pro failed all") { "failedAll" in events }
        assertEquals(expected, events)

        // a reward slot alone is enough for the configured reward ad
        events.clear()
        // Removing ad_inter shows that loadAd without a slot id does not need it, and finally puts
        // it back for the tests that follow.
        val inter = NebulaeAdConfig.mAdIdMap.remove("ad_inter")
        try {
            AdRewardHelper.loadAd(activity, rewardListener)
            waitFor("reward by its slot failed all") { "failedAll" in events }
            assertEquals(expected, events)
        } finally {
            NebulaeAdConfig.mAdIdMap["ad_inter"] = inter!!
        }
    }

    @Test
    fun deepLinkAdClickStartsItsIntentAndDownloadAdClickStartsTheDownload() {
        val host = cn.briletia.core.base.net.ConstantParam.TEST_HOST.trimEnd('/')
        val handler = ComponentName("com.carservice", "com.carservice.OpenActivity")
        // Registers an activity whose intent filter takes the carservice scheme, so the deep link
        // resolves in the shadow package manager.
        shadowOf(app.packageManager).addActivityIfNotPresent(handler)
        shadowOf(app.packageManager).addIntentFilterForActivity(handler, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addCategory(Intent.CATEGORY_BROWSABLE); addDataScheme("carservice")
        })
        NebulaeAdClickHelper.onAdClick(activity, NebulaeAd(bid_id = "t-dp", ad_type = NebulaeAdType.DEEPLINK.value,
            url = "$host/landing/t-dp").apply { deeplink_url = "carservice://open?from=martin" })
        // The started activity carries the deep link, not the landing URL.
        assertEquals(Uri.parse("carservice://open?from=martin"), shadowOf(app).nextStartedActivity.data)

        // A download ad with one start-download tracker, whose click must lead to an APK download
        // from the stub.
        val download = NebulaeAd(bid_id = "t-dl", ad_type = NebulaeAdType.DOWNLOAD.value, url = "$host/files/parking.apk")
            .apply { app_name = "停车助手"; start_download_urls = listOf("$host/track/download/t-dl") }
        NebulaeAdClickHelper.onAdClick(activity, download)
        // confirm, then confirm the download off Wi-Fi
        waitFor("download task started") {
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.getButton(AlertDialog.BUTTON_POSITIVE)?.performClick()
            // Each poll clicks the positive button of whatever confirm dialog is showing, so both
            // dialogs are passed in turn; the wait ends once mLastFilePath names a file that
            // exists.
            DownloadApkUtil.mLastFilePath.isNotEmpty() && File(DownloadApkUtil.mLastFilePath).exists()
        }
        waitFor("download start report") { NebulaeStubServer.trackerHits("download", "t-dl") == 1 }
    }

    @Test
    fun weightedChoiceFollowsTheWeightsAndSkipsZero() {
        // KS has weight 0 and must never be picked.
        val ratio = linkedMapOf("XLYB" to 70, "CSJ" to 30, "KS" to 0)
        val picks = (1..10_000).groupingBy { DispatchAdUtil.getAdProvider("ad_splash", ratio) }.eachCount()
        assertEquals(setOf("XLYB", "CSJ"), picks.keys)
        // Of 10,000 picks about 7,000 should go to XLYB, with weight 70 out of 100; the range
        // 6,500 to 7,500 leaves room for chance.
        assertTrue(picks.toString(), picks["XLYB"]!! in 6_500..7_500)
        // An empty ratio map yields no provider, that is, null.
        assertEquals(null, DispatchAdUtil.getAdProvider("ad_splash", linkedMapOf()))
    }
}
