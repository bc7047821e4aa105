package cn.net.telridor.martin.stub

import androidx.lifecycle.LiveData
import cn.briletia.gumpert.common.model.APIResult
import cn.net.telridor.martin.MartinAppInitializer
import cn.net.telridor.martin.consts.ECode
import cn.net.telridor.martin.manager.AccountsManager
import cn.net.telridor.martin.model.beans.LoginResponse
import cn.net.telridor.martin.model.repository.AccountRepository
import cn.net.telridor.martin.ui.account.login.LoginViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** J09 SMS login, run by LoginViewModel against the API stand-in the app's test_host points at. */
@RunWith(RobolectricTestRunner::class)
class ApiStubServerLoginTest {

    @Before
    fun startServer() {
        ApiStubServer.start(ApiStubServer.DEFAULT_PORT)
    }

    @After
    fun stopServer() {
        AccountsManager.onUserLoggedOut()
        ApiStubServer.stop()
    }

    @Test
    fun smsLoginStoresTheSessionAndItsTokenOpensTheAccount() {
        // the user has agreed in the splash dialog: that sets up what the request headers read
        MartinAppInitializer.setPrivateAgreementSigned(RuntimeEnvironment.getApplication())
        ShadowLooper.idleMainLooper()
        val phone = "13912345678"
        val viewModel = LoginViewModel()
        // With no session yet, the user-info call is answered with the token-expired code.
        runBlocking { assertEquals(ECode.ECODE_TOKEN_EXPIRED, (AccountRepository.getUserInfo() as APIResult.Error).exception.status) }

        viewModel.getSmsCaptcha(phone)
        assertTrue(awaitChange(viewModel.mSmsResult, null) is APIResult.Success)
        val code = ApiStubServer.getLastSmsCode()

        // The wrong code is chosen so it can never match: 111111 if the real code is 000000,
        // otherwise 000000.
        viewModel.loginByVerifyCode(phone, if (code == "000000") "111111" else "000000")
        val wrong = awaitChange(viewModel.mLoginResult, null)
        assertEquals(ECode.ECODE_SMS_CAPTCHA_ERROR, (wrong as APIResult.Error).exception.status)
        assertFalse(AccountsManager.isLoggedIn())

        viewModel.loginByVerifyCode(phone, code)
        // The old value passed in is the wrong-code error, so the wait ends only once the second
        // result replaces it.
        val login = (awaitChange(viewModel.mLoginResult, wrong) as APIResult.Success<LoginResponse>).data
        assertTrue(AccountsManager.isLoggedIn())
        assertEquals(login.token, AccountsManager.getUserToken())
        assertEquals(phone, AccountsManager.getCurrentUser()!!.phone)

        val info = runBlocking { AccountRepository.getUserInfo() }
        // The same call that failed before now returns the logged-in user, so the stored token
        // opens the account.
        assertEquals(login.user_info!!.id, (info as APIResult.Success).data.user_info!!.id)
    }

    /** Idles the main looper until the live data holds something other than [old] (at most 10 s). */
    private fun <T> awaitChange(liveData: LiveData<T>, old: T?): T? {
        val deadline = System.currentTimeMillis() + 10_000
        // Values are compared by identity, not equality, so a new result equal to the old one
        // still ends the wait. When the deadline passes, the unchanged value is returned rather
        // than failing.
        while (liveData.value === old && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        return liveData.value
    }
}
