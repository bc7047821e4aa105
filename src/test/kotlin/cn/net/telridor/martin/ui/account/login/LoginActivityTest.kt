/*
 * Drives LoginActivity under Robolectric against the local ApiStubServer. It covers SMS login with
 * its image-captcha step, error-code messages, recreation and destruction, one-key login, and
 * WeChat login followed by phone binding. Each test builds the activity, types into its views and
 * clicks, then waits for a toast, because results arrive asynchronously and show up on the main
 * looper. The helpers work as a chain: awaitToast polls through waitFor, which advances the main
 * looper between checks, then clears toasts so the next await only matches later ones. Some checks
 * use reflection to read private fields, and some set the view model's LiveData directly.
 */
package cn.net.telridor.martin.ui.account.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import cn.briletia.gumpert.common.base.BaseViewModel
import cn.briletia.gumpert.common.model.APIException
import cn.briletia.gumpert.common.model.APIResult
import cn.briletia.gumpert.common.utils.toast.ToastUtils
import cn.net.telridor.martin.MartinAppInitializer
import cn.net.telridor.martin.R
import cn.net.telridor.martin.manager.AccountsManager
import cn.net.telridor.martin.stub.ApiStubServer
import cn.net.telridor.martin.thirdsparty.shanyan.ShanYanRepo
import cn.net.telridor.martin.ui.account.setting.SettingsActivity
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** Issue 6: SMS login with the image captcha, one-key login, WeChat login with phone binding, from LoginActivity. */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    /**
     * The Robolectric application, used to build intents, sign the agreement and collect
     * activities started through it.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Stopping before starting means each test begins with a newly started server on the
        // default port.
        ApiStubServer.stop()
        ApiStubServer.start(ApiStubServer.DEFAULT_PORT)
        // Every test starts logged out, so AccountsManager.getCurrentUser only reflects a login
        // made in that test.
        AccountsManager.onUserLoggedOut()
        ShanYanRepo.setInitSuccess(false)
        // After signing the agreement, the test waits until ShanYanRepo reports ready, so no
        // activity is built while that is pending; if it never gets ready, setup fails after ten
        // seconds.
        MartinAppInitializer.setPrivateAgreementSigned(app)
        waitFor { ShanYanRepo.isReady() }
        // Toasts raised during setup are dropped so the first awaitToast cannot match them.
        clearToasts()
    }

    @After
    fun tearDown() {
        // Logging out in teardown too keeps a user from this class out of the next test in the
        // same process.
        AccountsManager.onUserLoggedOut()
        ApiStubServer.stop()
        clearToasts()
    }

    @Test
    fun smsLoginAsksForTheImageCaptchaFromTheThirdCodeAndJumpsOnToTheTarget() {
        // The init flag is set to false again after setUp's wait; this test drives only the SMS
        // form.
        ShanYanRepo.setInitSuccess(false)
        // The extras ask LoginActivity to open SettingsActivity after a successful login, and
        // EXTRA_URL must reach that next activity, as the last assertions check.
        val intent = Intent(app, LoginActivity::class.java)
            .putExtra(LoginActivity.EXTRA_SHOULD_DO_JUMP_AFTER_LOGIN, true)
            .putExtra(LoginActivity.EXTRA_TARGET_CLASS, SettingsActivity::class.java)
            .putExtra("EXTRA_URL", "http://127.0.0.1:8089/wallet")
        val activity = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        val smsButton = activity.findViewById<TextView>(R.id.btn_sms_captcha)
        val loginButton = activity.findViewById<TextView>(R.id.sms_login)
        val smsCode = activity.findViewById<EditText>(R.id.edit_msg_verification_code)
        activity.findViewById<EditText>(R.id.sms_phone).setText("13911112222")

        smsCode.setText("123456")
        // Clicking login while the agreement box is unchecked only produces the agreement
        // reminder.
        loginButton.performClick()
        awaitToast("您需要阅读《用户服务协议》和《隐私政策》后勾选同意")
        activity.findViewById<CheckBox>(R.id.tv_agreement).isChecked = true
        // With the box checked but no code ever requested, the server answers with the
        // expired-code message.
        loginButton.performClick()
        awaitToast("短信验证码已过期，请重新获取")

        smsButton.performClick()
        awaitToast("短信验证码发送成功")
        // After a successful send, the SMS button stays disabled.
        assertFalse(smsButton.isEnabled)
        // Picks a code certain to differ from the one just sent: if the server sent 000000 the
        // test types 111111, otherwise 000000.
        smsCode.setText(if (ApiStubServer.getLastSmsCode() == "000000") "111111" else "000000")
        loginButton.performClick()
        awaitToast("短信验证码错误，请检查后重试")

        smsButton.performClick()
        awaitToast("短信验证码发送成功")
        // The third request in this flow is refused until an image captcha is given. The captcha
        // box becomes visible and the SMS button is enabled again so the user can retry.
        smsButton.performClick()
        awaitToast("请输入图形验证码")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.container_img_cerification_code).visibility)
        assertTrue(smsButton.isEnabled)
        val imageCaptcha = activity.findViewById<EditText>(R.id.edit_img_verification_code)
        // A one-letter answer is expected to be rejected with the wrong-captcha message.
        imageCaptcha.setText("x")
        smsButton.performClick()
        awaitToast("图形验证码错误，请重新输入")
        // mCaptchaId is private to LoginActivity, so reflection reads the id the activity used.
        // The wait lets the server hold an answer for that id before the answer is typed in.
        val captchaId = LoginActivity::class.java.getDeclaredField("mCaptchaId").apply { isAccessible = true }
        waitFor { ApiStubServer.getImageCaptcha(captchaId.get(activity) as String) != null }
        imageCaptcha.setText(ApiStubServer.getImageCaptcha(captchaId.get(activity) as String))
        smsButton.performClick()
        awaitToast("短信验证码发送成功")

        // The code the server last sent, typed as is, completes the login.
        smsCode.setText(ApiStubServer.getLastSmsCode())
        loginButton.performClick()
        awaitToast("登录成功")
        // A successful login finishes LoginActivity and starts the requested target.
        assertTrue(activity.isFinishing)
        assertEquals("13911112222", AccountsManager.getCurrentUser()!!.phone)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, next.component!!.className)
        assertEquals("http://127.0.0.1:8089/wallet", next.getStringExtra("EXTRA_URL"))
    }

    /**
     * Sets the view model's LiveData directly, without the server. setValue on the main thread
     * notifies active observers synchronously, so no wait is needed before each toast check.
     */
    @Test
    fun serverCodesTheStandInDoesNotSendShowTheirMessages() {
        ShanYanRepo.setInitSuccess(false)
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val viewModel = ViewModelProvider(activity).get(LoginViewModel::class.java)
        // An error with a message shows that message; the same code with an empty message falls
        // back to the generic request-failed text.
        viewModel._loginResult.value = APIResult.Error(APIException(1744, "账号已冻结"))
        assertTrue(ShadowToast.showedToast("账号已冻结"))
        viewModel._loginResult.value = APIResult.Error(APIException(1744, ""))
        assertTrue(ShadowToast.showedToast("请求失败"))
        activity.findViewById<EditText>(R.id.sms_phone).setText("13933334444")
        // The SMS button is clicked first so the later send error arrives after a send began; its
        // empty message then shows the send-failure text.
        activity.findViewById<TextView>(R.id.btn_sms_captcha).performClick()
        viewModel._smsResult.value = APIResult.Error(APIException(1912, ""))
        assertTrue(ShadowToast.showedToast("短信验证码发送失败"))
    }

    /**
     * The view model outlives the recreated activity. A send error before recreation must not
     * leave the new SMS button disabled, and the loading dialog shown for IS_LOADING must be
     * dismissed when the activity is destroyed.
     */
    @Test
    fun recreatingAfterAFailedSmsAndDestroyingWhileLoadingLeaveNothingBehind() {
        ShanYanRepo.setInitSuccess(false)
        val controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
        val viewModel = ViewModelProvider(controller.get()).get(LoginViewModel::class.java)
        viewModel._smsResult.value = APIResult.Error(APIException(1912, ""))
        controller.recreate()
        assertTrue(controller.get().findViewById<TextView>(R.id.btn_sms_captcha).isEnabled)

        // The view model is fetched again from the recreated activity; the provider keeps the same
        // instance across recreation.
        ViewModelProvider(controller.get()).get(LoginViewModel::class.java)._uiState.value = BaseViewModel.UiState.IS_LOADING
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        // Going through pause and stop before destroy mirrors a user leaving while the request is
        // still loading.
        controller.pause().stop().destroy()
        assertTrue(shadowOf(loading).hasBeenDismissed())
    }

    /**
     * Unlike the other tests, this one keeps the ready state from setUp, so the activity tries
     * one-key login as soon as it is built; setFailNext makes that first attempt fail.
     */
    @Test
    fun oneKeyLoginSignsInTheCarrierNumberAndAFailureOffersSms() {
        OneKeyLoginManager.setFailNext(true)
        val failed = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // After the failure the one-key entry stays visible, the toast points to SMS login, and
        // nobody is logged in.
        assertEquals(View.VISIBLE, failed.findViewById<View>(R.id.tv_one_key_login).visibility)
        awaitToast("一键登录失败，您可以使用短信验证码登录")
        assertFalse(AccountsManager.isLoggedIn())

        // A second attempt by click succeeds and logs in ApiStubServer.TEST_PHONE.
        failed.findViewById<View>(R.id.tv_one_key_login).performClick()
        awaitToast("登录成功")
        assertTrue(failed.isFinishing)
        assertEquals(ApiStubServer.TEST_PHONE, AccountsManager.getCurrentUser()!!.phone)
    }

    /**
     * Runs two rounds. In the first, a new WeChat account must bind a phone and is then logged in
     * with bind_wechat set to 1. In the second, another WeChat answer meets that already-bound
     * phone and is refused without a login.
     */
    @Test
    fun weixinLoginBindsAPhoneOn1917AndRefusesAPhoneBoundElsewhere() {
        ShanYanRepo.setInitSuccess(false)
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<CheckBox>(R.id.tv_agreement).isChecked = true
        activity.findViewById<View>(R.id.btn_login_weixin).performClick()
        // The answer carries the state the view model put into its request, so it is accepted and
        // the server asks for a phone.
        answerFromWeixin("wx-code-1", latestAuthState(activity))
        awaitToast("请绑定手机号")
        // In binding mode the login button is relabelled and the agreement box is unchecked, so
        // the user must agree again before binding.
        assertEquals("绑定", activity.findViewById<TextView>(R.id.sms_login).text.toString())
        assertFalse(activity.findViewById<CheckBox>(R.id.tv_agreement).isChecked)

        activity.findViewById<EditText>(R.id.sms_phone).setText("13922223333")
        activity.findViewById<View>(R.id.btn_sms_captcha).performClick()
        awaitToast("短信验证码发送成功")
        activity.findViewById<CheckBox>(R.id.tv_agreement).isChecked = true
        activity.findViewById<EditText>(R.id.edit_msg_verification_code).setText(ApiStubServer.getLastSmsCode())
        activity.findViewById<View>(R.id.sms_login).performClick()
        awaitToast("登录成功")
        assertEquals("13922223333", AccountsManager.getCurrentUser()!!.phone)
        assertEquals(1, AccountsManager.getCurrentUser()!!.bind_wechat)

        // Logged out again so the second round starts with a fresh activity and no user.
        AccountsManager.onUserLoggedOut()
        val second = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        second.findViewById<CheckBox>(R.id.tv_agreement).isChecked = true
        second.findViewById<View>(R.id.btn_login_weixin).performClick()
        val viewModel = ViewModelProvider(second).get(LoginViewModel::class.java)
        // A state that does not match the view model's request is rejected. The result for that
        // code carries the WeChat-login-failed message, and uiState is IGNORE, so no loading stays
        // on screen.
        answerFromWeixin("wx-code-1", "forged.1")
        waitFor { viewModel.mWxLoginResult.value?.authCode == "wx-code-1" }
        assertEquals("微信登录失败", viewModel.mWxLoginResult.value!!.message)
        assertEquals(BaseViewModel.UiState.IGNORE, viewModel.uiState.value)
        // The same activity can still complete a later answer that carries the right state.
        answerFromWeixin("wx-code-2", latestAuthState(second))
        awaitToast("请绑定手机号")
        second.findViewById<EditText>(R.id.sms_phone).setText("13922223333")
        second.findViewById<CheckBox>(R.id.tv_agreement).isChecked = true
        // A code is typed without any send. The expected answer is the phone-already-bound
        // message, and nobody ends up logged in.
        second.findViewById<EditText>(R.id.edit_msg_verification_code).setText("123456")
        second.findViewById<View>(R.id.sms_login).performClick()
        awaitToast("手机号已绑定其他微信账号")
        assertFalse(AccountsManager.isLoggedIn())
    }

    /** The state LoginViewModel put in the auth request that WeChat echoes back. */
    private fun latestAuthState(activity: LoginActivity): String {
        val viewModel = ViewModelProvider(activity).get(LoginViewModel::class.java)
        // mLatestWeixinAuthState is private, and a null value would make the String cast throw, so
        // this must follow a WeChat login click.
        val field = LoginViewModel::class.java.getDeclaredField("mLatestWeixinAuthState")
        field.isAccessible = true
        return field.get(viewModel) as String
    }

    /** Does WeChat's part: sends an auth answer to the app's wxapi.WXEntryActivity through the open SDK's channel, with WeChat's token. */
    private fun answerFromWeixin(code: String, state: String) {
        // The SDK's own toBundle writes the response into a Bundle, in the form the entry activity
        // reads.
        val resp = SendAuth.Resp()
        resp.code = code
        resp.state = state
        val args = MMessageActV2.Args()
        args.targetPkgName = app.packageName
        args.targetClassName = app.packageName + ".wxapi.WXEntryActivity"
        args.bundle = Bundle().also { resp.toBundle(it) }
        // Robolectric only records the intent that send started. The loop pulls it back out,
        // skipping any other activities started earlier through the application.
        assertTrue(MMessageActV2.send(app, args))
        var intent = shadowOf(app).nextStartedActivity
        while (intent.component?.className != args.targetClassName) {
            intent = shadowOf(app).nextStartedActivity
        }
        // The token extra is added by hand because the entry activity is built here directly with
        // this intent.
        intent.putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
        // Building and setting up the library's WXEntryActivity is what delivers the response into
        // the login flow the tests then observe.
        Robolectric.buildActivity(cn.briletia.gumpert.umeng.WXEntryActivity::class.java, intent).setup()
    }

    /** Waits for a toast with [text] among those shown since the last one awaited. */
    private fun awaitToast(text: String) {
        // The failure message names the latest toast seen, which shows what appeared instead.
        waitFor({ "no toast \"$text\" but \"${ShadowToast.getTextOfLatestToast()}\"" }) { ShadowToast.showedToast(text) }
        clearToasts()
    }

    /** Forgets the toasts shown, also the one ToastUtils keeps to show the next text in (it would not be shown again). */
    private fun clearToasts() {
        ShadowToast.reset()
        // ToastUtils is a Kotlin object, so the object itself is passed as the receiver for its
        // field.
        ToastUtils::class.java.getDeclaredField("mLastToast").apply { isAccessible = true }.set(ToastUtils, null)
    }

    /**
     * Polls condition until it holds. Between checks the main looper runs 20 ms of its clock and
     * the thread sleeps 10 ms of real time so background requests can answer. After ten seconds of
     * real time, the assertion fails with the message from what.
     */
    private fun waitFor(what: () -> String = { "timed out" }, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue(what(), System.currentTimeMillis() < deadline)
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
    }
}
