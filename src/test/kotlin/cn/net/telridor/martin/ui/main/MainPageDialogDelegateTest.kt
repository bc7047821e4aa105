/*
 * Tests the popups MainActivity shows over itself: the ad library's interstitial after the first
 * resume, the event ad dialog, and the dialogs driven by clipboard text when the app returns from
 * the background. Each test starts the local servers, destroys leftover activities, resets the
 * shared dialog queue and signs the privacy agreement before building the activity. tearDown
 * destroys the activity and logs out, because live activities and AccountsManager state outlive a
 * test. Loads and delays finish off the main looper, so checks poll through awaitUntil and
 * awaitDialog instead of reading state once.
 */
package cn.net.telridor.martin.ui.main

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import cn.briletia.core.manager.NebulaeManager
import cn.briletia.gumpert.common.model.APIResult
import cn.briletia.stub.NebulaeStubServer
import cn.briletia.stub.SatelLinkStubServer
import cn.net.telridor.martin.MartinAppInitializer
import cn.net.telridor.martin.R
import cn.net.telridor.martin.awaitStarted
import cn.net.telridor.martin.awaitUntil
import cn.net.telridor.martin.destroyLeftoverActivities
import cn.net.telridor.martin.manager.AccountsManager
import cn.net.telridor.martin.model.beans.LoginResponse
import cn.net.telridor.martin.resetDialogQueue
import cn.net.telridor.martin.startStandInServers
import cn.net.telridor.martin.ui.account.login.LoginActivity
import cn.net.telridor.martin.ui.web.WebViewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** J04/J05 the popups over MainActivity: interstitial, clipboard token and search, event ad. */
@RunWith(RobolectricTestRunner::class)
class MainPageDialogDelegateTest {
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * A getter, so helpers always read the current controller's activity; using it before start()
     * throws.
     */
    private val activity get() = controller.get()

    @Before
    fun setUp() {
        startStandInServers()
        destroyLeftoverActivities()
        resetDialogQueue()
        // the ad libraries come up with the consent
        MartinAppInitializer.setPrivateAgreementSigned(RuntimeEnvironment.getApplication())
    }

    /** Activities left alive would keep observing the app's events (and popping dialogs) in later tests. */
    @After
    fun tearDown() {
        // Guarded because a test can fail before building the activity, leaving the lateinit
        // unset.
        if (::controller.isInitialized) controller.pause().stop().destroy()
        // Logs out so a login made in one test does not carry into the next.
        AccountsManager.onUserLoggedOut()
    }

    private fun start() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /**
     * Picks a showing AdDialog whose context wraps this test's activity; the baseContext check
     * skips dialogs left in ShadowDialog's list by other activities.
     */
    private fun interstitial() = ShadowDialog.getShownDialogs().firstOrNull {
        it is cn.briletia.core.nebulae.widget.AdDialog && it.isShowing && (it.context as ContextWrapper).baseContext === activity
    }

    private fun awaitDialog(tag: String): DialogFragment {
        // Waits for the fragment's view, not only its tag, so callers can use requireView at once.
        assertTrue(awaitUntil { activity.supportFragmentManager.findFragmentByTag(tag)?.view != null })
        return activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment
    }

    /** Puts [text] on the clipboard and sends the app to the background and back. */
    private fun returnWithClipboard(text: String) {
        (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(null, text))
        controller.pause().stop()
        controller.start().resume()
    }

    @Test
    fun theInterstitialShowsAboutASecondAfterTheFirstResume() {
        assertTrue(awaitUntil { NebulaeManager.isInitialized() })
        // Builds the activity up to postCreate without resuming it, so the wait below can show
        // that nothing appears before resume.
        controller = Robolectric.buildActivity(MainActivity::class.java).create().start().postCreate(null)
        // nothing before the resume, however long it waits
        repeat(30) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(50)
        }
        assertNull(interstitial())
        // the second's delay runs on the coroutines' own clock, in real time: it can't be cut short by a busy machine
        val resumedAt = System.currentTimeMillis()
        controller.resume().visible().topActivityResumed(true)
        assertTrue(awaitUntil(10, 40) { interstitial() != null })
        assertTrue(System.currentTimeMillis() - resumedAt >= 1000)
    }

    @Test
    fun aFailedInterstitialLoadShowsNothing() {
        // With the ad server stopped the interstitial load fails; the 30 rounds below leave time
        // for a late dialog before checking that none showed.
        NebulaeStubServer.stop()
        start()
        repeat(30) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        assertNull(interstitial())
    }

    @Test
    fun clipboardTokenShowsTheTokenDialogAfterTheEventAdOneWhoseButtonAsksForLoginThenRoutes() {
        start()
        val eventDialog = awaitDialog("EVENT_DIALOG")
        // The clipboard text must be recognized as a token, which fills mTokenInfo once the
        // activity resumes.
        returnWithClipboard("【Martin】复制这段话 ฿A101฿ 打开看看")
        // ViewModelProvider on the activity gives the activity-scoped MainPageDialogsViewModel, so
        // the test reads the same LiveData the activity fills.
        val viewModel = ViewModelProvider(activity)[MainPageDialogsViewModel::class.java]
        assertTrue(awaitUntil { viewModel.mTokenInfo.value != null })
        // one dialog at a time: the token dialog waits for the event ad's to close
        assertNull(activity.supportFragmentManager.findFragmentByTag("token_dialog"))
        // Closing the event dialog hands the turn to the waiting token dialog.
        eventDialog.requireView().findViewById<View>(R.id.close).performClick()
        val dialog = awaitDialog("token_dialog")
        val button = dialog.requireView().findViewById<TextView>(R.id.btn_jump)
        assertEquals("立即查看", button.text)

        // While logged out the button only starts LoginActivity, and the dialog must stay added.
        button.performClick()
        assertNotNull(awaitStarted(LoginActivity::class.java))
        assertTrue(dialog.isAdded)

        // After login the same button must open WebViewActivity with the article URL and then
        // dismiss the dialog.
        AccountsManager.onUserLoggedIn(LoginResponse(token = "t"))
        button.performClick()
        assertEquals("http://127.0.0.1:8089/article/101", awaitStarted(WebViewActivity::class.java)!!.getStringExtra("EXTRA_URL"))
        assertTrue(awaitUntil { !dialog.isAdded })
    }

    @Test
    fun clipboardTextAsksTheKeywordSearchOnce() {
        start()
        // Plain text with no token goes to the keyword search, whose answer link is checked below.
        returnWithClipboard("用车资讯第3篇")
        val viewModel = ViewModelProvider(activity)[MainPageDialogsViewModel::class.java]
        assertTrue(awaitUntil { viewModel.mSearchInfo.value != null })
        val answer = viewModel.mSearchInfo.value as APIResult.Success
        assertEquals("http://127.0.0.1:8089/article/303", answer.data.link)

        // the same clipboard on the next return asks nothing again
        returnWithClipboard("用车资讯第3篇")
        // assertSame checks identity, so any new result posted for the repeated text, even an
        // equal one, would fail this test.
        repeat(20) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        assertSame(answer, viewModel.mSearchInfo.value)
    }

    @Test
    fun eventAdDialogShowsThePositionsAdAndItsClickReportsAndRoutes() {
        // MainActivity asks for the event ad when it is created
        start()
        val dialog = awaitDialog("EVENT_DIALOG")
        // The dialog's view exists before its ad image does, so the image is waited for
        // separately.
        assertTrue(awaitUntil { dialog.requireView().findViewById<View>(R.id.banner_image) != null })

        dialog.requireView().findViewById<View>(R.id.banner_image).performClick()
        // The click must reach the ad server's click tracker for sl-event-1 exactly once, then
        // open its landing page in WebViewActivity and dismiss the dialog.
        assertTrue(awaitUntil { SatelLinkStubServer.trackerHits("click", "sl-event-1") == 1 })
        assertTrue(awaitStarted(WebViewActivity::class.java)!!.getStringExtra("EXTRA_URL")!!.endsWith("landing/sl-event-1"))
        assertTrue(awaitUntil { !dialog.isAdded })
    }
}
