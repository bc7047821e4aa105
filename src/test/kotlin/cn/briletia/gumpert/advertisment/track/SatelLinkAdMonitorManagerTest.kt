/*
 * Drives SatelLink feed ads end to end under Robolectric, against the stub server and a raw local
 * socket. It covers ad views from FeedAdViewFactory, show and click trackers, the landing page,
 * download confirmation dialogs, download notifications, install reports and failed downloads.
 * setUp starts the stub on the test host's port and marks the privacy agreement signed. It then
 * gives a fresh Activity a vertical LinearLayout, and each ad gets its own FrameLayout inside it.
 * Reports and downloads finish away from the test thread, so every check waits through waitFor,
 * which advances the main looper while polling.
 */
package cn.briletia.gumpert.advertisment.track

import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import cn.briletia.gumpert.advertisment.R
import cn.briletia.gumpert.advertisment.model.bean.SatelLinkAdGroup
import cn.briletia.gumpert.advertisment.model.repository.SatelLinkRepository
import cn.briletia.gumpert.advertisment.net.ConstantParam
import cn.briletia.gumpert.advertisment.util.download.DownloadApkUtil
import cn.briletia.gumpert.advertisment.view.FeedAdViewFactory
import cn.briletia.gumpert.common.model.APIResult
import cn.briletia.stub.SatelLinkStubServer
import cn.net.telridor.martin.MartinAppInitializer
import cn.net.telridor.martin.ui.web.WebViewActivity
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URI
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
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
class SatelLinkAdMonitorManagerTest {

    /**
     * A getter, so each use reads the application Robolectric set up for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Created in setUp for each test; its content view is list.
     */
    private lateinit var activity: Activity
    private lateinit var list: LinearLayout

    @Before
    fun setUp() {
        SatelLinkStubServer.start(URI(ConstantParam.TEST_HOST).port)
        // as the app does once the user agrees: MartinAppInitializer.initSatelLink
        MartinAppInitializer.setPrivateAgreementSigned(app)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        list = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        activity.setContentView(list)
    }

    @After
    fun tearDown() = SatelLinkStubServer.stop()

    /**
     * Each round advances the main looper by 16 ms and sleeps 20 ms, for at most 10 s. The final
     * assertTrue carries what, so a timeout fails with the name of the step that never finished.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        assertTrue(what, done())
    }

    /** The feed ads of a home category, each drawn by FeedAdViewFactory in its own container as HomeItemAdapter does. */
    private fun feedAdViews(): Map<String, View> {
        // Blocks the test thread for at most 20 s while the repository fetches page 1 of the feed
        // from the stub.
        val ads = runBlocking { withTimeout(20_000) { SatelLinkRepository.getSatelLinkAd("pos_home_feed_1", "1") } }
        // Ads with ad_style 7 get no view. Views are keyed by bid_id, and for a repeated bid_id
        // associate keeps the last one.
        return (ads as APIResult.Success<SatelLinkAdGroup>).data.filter { it.ad_style != 7 }.associate { ad ->
            val container = FrameLayout(activity)
            // The container joins the activity's list before the ad view goes into it, so each ad
            // view sits in an attached hierarchy.
            list.addView(container)
            ad.bid_id to FeedAdViewFactory.getAdView(container, ad).also { container.addView(it) }
        }
    }

    @Test
    fun feedAdsReportTheirShowOnceAndTheirClickThenOpenTheLandingPage() {
        val views = feedAdViews()
        val pic = views.getValue("sl-pic-1")
        assertEquals("城市车展", pic.findViewById<TextView>(R.id.tv_right_title).text.toString())
        assertEquals("本周六开幕", pic.findViewById<TextView>(R.id.tv_right_content).text.toString())
        // The show is reported with no click, once the view is on screen.
        waitFor("show report") { SatelLinkStubServer.trackerHits("show", "sl-pic-1") == 1 }

        // shown again after leaving the screen: no second report
        val container = pic.parent as View
        // Removing and re-adding the container stands for leaving and returning to the screen. The
        // 100 ms of looper time lets any second show check run.
        list.removeView(container)
        list.addView(container)
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)

        // Two clicks must give one click report.
        pic.performClick()
        pic.performClick()
        waitFor("click report") { SatelLinkStubServer.trackerHits("click", "sl-pic-1") == 1 }
        // nextStartedActivity takes the first intent started since the last call, here the landing
        // page.
        val page = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component?.className)
        // The landing URL comes from the stub's ad data for sl-pic-1.
        assertEquals("http://127.0.0.1:8090/landing/sl-pic-1", page.getStringExtra("EXTRA_URL"))
        assertTrue(page.getBooleanExtra("EXTRA_NEED_ORIGIN_UA", false))
        // The pause gives any late duplicate report time to reach the stub before both counts are
        // checked again.
        Thread.sleep(300)
        assertEquals(1, SatelLinkStubServer.trackerHits("click", "sl-pic-1"))
        assertEquals(1, SatelLinkStubServer.trackerHits("show", "sl-pic-1"))
    }

    @Test
    fun downloadAdAsksFirstThenDownloadsWithItsNotificationWhoseTapInstalls() {
        // Makes the package manager report that this app may request package installs.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val download = feedAdViews().getValue("sl-download-1")
        download.performClick()
        ShadowLooper.idleMainLooper()
        // The latest dialog is the download confirmation opened by the click.
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("确认下载", shadowOf(confirm).title.toString())
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // off Wi-Fi it asks once more
        (ShadowDialog.getLatestDialog() as AlertDialog).takeIf { it !== confirm }?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()

        // The shadow records every notification the app posts and cancels.
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Both download trackers must fire once each, and a download notification must exist.
        waitFor("download reports and notification") {
            SatelLinkStubServer.trackerHits("download", "sl-download-1") == 1 &&
                SatelLinkStubServer.trackerHits("downloaded", "sl-download-1") == 1 && notifications.allNotifications.isNotEmpty()
        }
        // The click that started the download is also reported once as a click.
        assertEquals(1, SatelLinkStubServer.trackerHits("click", "sl-download-1"))

        // tapping the finished notification starts the install, and the package's arrival ends it
        waitFor("finished notification") { notifications.allNotifications.any { it.contentIntent != null } }
        // Sending the finished notification's content intent is what starts the install.
        notifications.allNotifications.first { it.contentIntent != null }.contentIntent.send()
        waitFor("install start report") { SatelLinkStubServer.trackerHits("install", "sl-download-1") == 1 }
        // The notification is gone once the install has started.
        assertTrue(notifications.allNotifications.isEmpty())
        // This broadcast stands for the system reporting that the package was added; the installed
        // report is expected after it.
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.parking.helper")))
        waitFor("install finish report") { SatelLinkStubServer.trackerHits("installed", "sl-download-1") == 1 }
    }

    @Test
    fun downloadThatFailsDropsItsNotificationAndItsFile() {
        // Allows package installs, as in the previous test, so the download can start.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Collects the path seen by each onDownLoadFinish. It must stay empty, because neither
        // reply may count as a finished download.
        val finished = mutableListOf<String>()
        val callBack = object : DownloadApkUtil.DownloadCallBack {
            override fun onDownLoadStart() {}
            override fun onDownLoadFinish() { finished += DownloadApkUtil.mLastFilePath }
            override fun onInstallStart() {}
            override fun onInstallFinish() {}
        }
        // an error status, then a body that ends after 10 of the 1000 bytes it announces
        val socket = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        // Each reply gets its own download and its own serving thread on the same socket, one
        // after the other.
        for (reply in listOf("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n",
                "HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n0123456789")) {
            // The latch holds the reply back until the test has seen the notification and the
            // file, so the started state is checked before the failure arrives.
            val answer = CountDownLatch(1)
            thread {
                socket.accept().use {
                    val request = it.getInputStream().bufferedReader()
                    // Reads the request up to the blank line after its headers; a closed stream
                    // also ends the loop.
                    while (!request.readLine().isNullOrEmpty()) { }
                    answer.await()
                    it.getOutputStream().write(reply.toByteArray())
                }
            }
            // mLastFilePath is read right after downApk returns, so this download's path is
            // expected to be set by then.
            DownloadApkUtil.downApk("http://127.0.0.1:${socket.localPort}/app.apk", callBack)
            val file = File(DownloadApkUtil.mLastFilePath)
            waitFor("download started") { notifications.allNotifications.isNotEmpty() && file.exists() }
            answer.countDown()
            // After either failure, both the notification and the partly written file must be
            // removed.
            waitFor("failure reported: $reply") { notifications.allNotifications.isEmpty() && !file.exists() }
        }
        socket.close()
        // Neither the error status nor the short body may reach onDownLoadFinish.
        assertTrue(finished.isEmpty())
    }
}
