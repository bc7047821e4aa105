/*
 * Tests SettingsActivity: the version label, the pages its entries open, the city picker, and the
 * logout and unregister flows. Logout and unregister act only after the positive button of their
 * confirm dialog is clicked. Logins go straight through AccountRepository with the code
 * ApiStubServer last sent. confirm idles the main looper after clicking, so the work the dialog
 * triggers runs before the next check.
 */
package cn.net.telridor.martin.ui.account.setting

import cn.net.telridor.martin.waitFor
import cn.net.telridor.martin.startFreshSession
import cn.net.telridor.martin.endSession
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import cn.briletia.gumpert.common.base.BaseViewModel
import cn.net.telridor.martin.R
import cn.net.telridor.martin.consts.Urls
import cn.net.telridor.martin.manager.AccountsManager
import cn.net.telridor.martin.model.repository.AccountRepository
import cn.net.telridor.martin.stub.ApiStubServer
import cn.net.telridor.martin.widget.dialog.AppLoadingDialog
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** Issue 9, settings: city, agreement pages, version, logout and unregister behind their confirm dialogs. */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    @Before
    fun setUp() = startFreshSession()

    @After
    fun tearDown() = endSession()

    @Test
    fun showsVersionOpensThePagesAndPicksACity() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertEquals("v2.1.0", activity.findViewById<TextView>(R.id.tv_current_version).text.toString())
        // No login has been made in this test yet, and the logout entry is hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_logout).visibility)
        // Each entry is clicked in turn, and the next started activity must carry its Urls
        // constant as EXTRA_URL.
        for ((id, url) in listOf(R.id.service_container to Urls.URL_DISCLAIMER, R.id.private_container to Urls.URL_USER_PERMISSION_AGREEMENT,
                R.id.license_container to Urls.URL_LICENSE_CENTER)) {
            activity.findViewById<View>(id).performClick()
            assertEquals(url, shadowOf(activity).nextStartedActivity.getStringExtra("EXTRA_URL"))
        }

        activity.findViewById<View>(R.id.city_container).performClick()
        val picker = ShadowAlertDialog.getLatestAlertDialog()
        // The second item's label is read before clicking so the wait can compare the shown city
        // with it.
        val city = shadowOf(picker).items[1].toString()
        shadowOf(picker).clickOnItem(1)
        waitFor { activity.findViewById<TextView>(R.id.tv_current_city).text.toString() == city }
    }

    @Test
    fun logoutAndUnregisterAskFirstAndAFailedUnregisterKeepsTheSession() {
        val firstId = smsLogin("13966667777")
        val logoutPage = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        logoutPage.findViewById<View>(R.id.tv_logout).performClick()
        assertEquals("是否退出登录?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        // Confirming logs out at once; the toast and the page finishing follow.
        confirm()
        assertFalse(AccountsManager.isLoggedIn())
        waitFor { ShadowToast.showedToast("退出登录成功") }
        assertTrue(logoutPage.isFinishing)

        smsLogin("13966667777")
        val page = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.user_unregister_container).visibility)
        // With the server stopped, the unregister request must fail.
        ApiStubServer.stop()
        val states = ArrayList<BaseViewModel.UiState>()
        // observeForever delivers the current value at once, so the list is cleared before
        // clicking to keep only the states the unregister causes.
        ViewModelProvider(page).get(SettingsViewModel::class.java).uiState.observeForever { states.add(it) }
        states.clear()
        page.findViewById<View>(R.id.user_unregister_container).performClick()
        confirm()
        // A failed unregister ends in IGNORE, with no loading dialog showing, the session kept and
        // the page still open.
        waitFor { states.lastOrNull() == BaseViewModel.UiState.IGNORE }
        assertTrue((ShadowDialog.getLatestDialog() as? AppLoadingDialog)?.isShowing != true)
        assertTrue(AccountsManager.isLoggedIn())
        assertFalse(page.isFinishing)

        ApiStubServer.start(ApiStubServer.DEFAULT_PORT)
        val id = smsLogin("13966667777")
        val again = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        again.findViewById<View>(R.id.user_unregister_container).performClick()
        assertEquals("确定注销账户？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
        confirm()
        waitFor { again.isFinishing }
        assertFalse(AccountsManager.isLoggedIn())
        // Logging in with the same phone after a successful unregister gives a different user id,
        // so the old account no longer exists on the server.
        assertNotEquals(id, smsLogin("13966667777"))
        assertTrue(firstId > 0)
    }

    private fun confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work the click posted to the main looper before the caller checks its effects.
        ShadowLooper.idleMainLooper()
    }

    /**
     * Requests a code, logs in with the one the server sent, and returns the new user's id; it
     * fails if the login did not take.
     */
    private fun smsLogin(phone: String): Int = runBlocking {
        AccountRepository.getSmsCaptcha(phone, 12, "", "")
        AccountRepository.requestLogin(1, phone, ApiStubServer.getLastSmsCode())
        assertTrue(AccountsManager.isLoggedIn())
        AccountsManager.getCurrentUser()!!.id
    }
}
