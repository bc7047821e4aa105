package cn.net.telridor.martin

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.FrameLayout
import android.widget.TextView
import cn.briletia.core.manager.NebulaeManager
import cn.briletia.gumpert.umeng.UmengManager
import cn.net.telridor.martin.consts.Urls
import cn.net.telridor.martin.ui.account.message.MessageActivity
import cn.net.telridor.martin.ui.guide.GuideActivity
import cn.net.telridor.martin.ui.main.MainActivity
import cn.net.telridor.martin.ui.splash.SplashActivity
import cn.net.telridor.martin.ui.splash.dialog.UserAgreementDialog
import cn.net.telridor.martin.ui.web.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import com.google.android.material.tabs.TabLayout
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

/** J01/J02: consent on the first start, then the splash job that leaves for MainActivity or the redirect url. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = startStandInServers()

    private fun startSplashForDialog(): UserAgreementDialog {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        ShadowLooper.idleMainLooper()
        // an earlier test's interstitial may still come up on its own activity: take the agreement dialog itself
        return ShadowDialog.getShownDialogs().filterIsInstance<UserAgreementDialog>().last()
    }

    @Test
    fun firstStartAsksForConsentAndAgreeingRunsTheConsentGatedInit() {
        assertTrue(app is MartinApplication)
        assertFalse(MartinAppInitializer.isPrivateAgreementSigned(app))
        val dialog = startSplashForDialog()
        assertTrue(dialog.isShowing)

        val text = dialog.findViewById<TextView>(R.id.tv_static_content)
        val spans = (text.text as Spanned).let { s -> s.getSpans(0, s.length, ClickableSpan::class.java).sortedBy { s.getSpanStart(it) } }
        spans[0].onClick(text)
        assertEquals(Urls.URL_DISCLAIMER, awaitStarted(WebViewActivity::class.java)!!.getStringExtra("EXTRA_URL"))
        spans[1].onClick(text)
        assertEquals(Urls.URL_USER_PERMISSION_AGREEMENT, awaitStarted(WebViewActivity::class.java)!!.getStringExtra("EXTRA_URL"))

        dialog.findViewById<TextView>(R.id.tv_agree).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(MartinAppInitializer.isPrivateAgreementSigned(app))
        // the Umeng push registration is part of the consent-gated init
        assertTrue(awaitUntil { UmengManager.getToken(app).isNotEmpty() })
        // each SDK is set up once: the one-key login SDK answers its one init
        assertEquals(1, ShadowLog.getLogsForTag("OneKeyLoginManager").count { it.msg.contains("init ok") })
        // a first start goes on to the guide (GuideActivityTest), which leads to MainActivity
        assertNotNull(awaitStarted(GuideActivity::class.java))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = main.findViewById<TabLayout>(R.id.tab_layout)
        // the bottom tabs are the ones the stand-in server configured
        assertTrue(awaitUntil { tabs.tabCount == 3 })
        assertEquals(listOf("首页", "商城", "我的"),
            (0 until 3).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tv_title).text.toString() })
        main.finish()
    }

    @Test
    fun cancelGoesOnWithoutConsentOrConsentGatedInit() {
        val dialog = startSplashForDialog()
        dialog.findViewById<TextView>(R.id.tv_cancel).performClick()
        assertFalse(dialog.isShowing)
        assertNotNull(awaitStarted(GuideActivity::class.java))
        assertFalse(MartinAppInitializer.isPrivateAgreementSigned(app))
        assertEquals("", UmengManager.getToken(app))
    }

    @Test
    fun secondStartShowsNoDialogAndRoutesTheRedirectUrl() {
        MartinAppInitializer.setPrivateAgreementSigned(app)
        val intent = Intent(app, SplashActivity::class.java).putExtra(SplashActivity.EXTRA_REDIRECT_URL, "martin://message")
        assertTrue(awaitUntil { NebulaeManager.isInitialized() })
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        // an earlier test's interstitial may still come up on its own activity: only the splash's dialogs count
        assertTrue(ShadowDialog.getShownDialogs().none { it.ownerActivity == splash })
        // the ad stand-in's splash ad shows in fl_ad until its countdown ends
        assertTrue(awaitUntil { splash.findViewById<FrameLayout>(R.id.fl_ad).childCount > 0 })
        assertNotNull(awaitStarted(MessageActivity::class.java))
        assertTrue(splash.isFinishing)
    }
}
