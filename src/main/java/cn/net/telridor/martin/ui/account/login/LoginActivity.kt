/*
 * Runs the login screen with three routes: SMS code login, WeChat authorization, and one-key login
 * through the ShanYan SDK's OneKeyLoginManager. initView wires each button to a LoginViewModel
 * call, and bindData observes the view model's LiveData results, turning server error codes into
 * toasts or layout changes. Two flags, mNeedImageCaptcha and mNeedBindPhone, are set by those
 * error codes and change what later button clicks send. A successful login finishes the screen and
 * can start a target activity named in the launching intent.
 */
package cn.net.telridor.martin.ui.account.login

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View

import androidx.activity.viewModels

import cn.briletia.gumpert.common.base.BaseViewModel
import cn.briletia.gumpert.common.model.APIResult
import cn.briletia.gumpert.common.router.RouterManager
import cn.briletia.gumpert.common.utils.JsonUtils
import cn.briletia.gumpert.common.utils.StringUtils
import cn.briletia.gumpert.common.utils.ext.toast
import cn.briletia.gumpert.common.utils.ext.visible
import cn.briletia.gumpert.common.utils.ext.glide.load
import cn.net.telridor.martin.R
import cn.net.telridor.martin.consts.ECode
import cn.net.telridor.martin.consts.Urls
import cn.net.telridor.martin.manager.AccountsManager
import cn.net.telridor.martin.model.beans.ShanYanToken
import cn.net.telridor.martin.thirdsparty.shanyan.ShanYanRepo
import cn.net.telridor.martin.ui.BaseAppActivity

import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig

import java.util.UUID

import kotlinx.android.synthetic.main.login_activity.*

class LoginActivity : BaseAppActivity() {

    companion object {
        /**
         * When true and EXTRA_TARGET_CLASS holds a Class object, checkJumpOut starts that class
         * after a successful login and passes on all of this intent's extras.
         */
        const val EXTRA_SHOULD_DO_JUMP_AFTER_LOGIN = "EXTRA_SHOULD_DO_JUMP_AFTER_LOGIN"
        const val EXTRA_TARGET_CLASS = "extra_target_class"
    }

    // Set only by switchViewToBindPhone after ECODE_NEED_BIND_PHONE and never cleared, so from
    // then on the login button calls loginByWx(phone, code) instead of loginByVerifyCode.
    private var mNeedBindPhone: Boolean = false
    // Once the server asks for an image captcha this stays true, so every later SMS request needs
    // a non-empty image code and sends it with mCaptchaId.
    private var mNeedImageCaptcha: Boolean = false
    private val mLoginViewModel by viewModels<LoginViewModel>()
    // Appended to the captcha image URL and sent with the typed image code, so the two stay
    // paired; each reload of the image replaces it.
    private var mCaptchaId: String = ""

    override fun getPageName(): String {
        return "登录页"
    }

    override fun getLayoutId(): Int {
        return R.layout.login_activity
    }

    override fun needImmersionBar(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // finish() only marks the activity as finishing and does not return, so the one-key check
        // and super.onCreate still run afterwards.
        if (AccountsManager.isLoggedIn()) {
            finish()
        }
        checkShowShanYanLogin()
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        // The one-key entry is shown only when the SDK is ready; tapping it reopens the same auth
        // page that onCreate tried to open.
        if (ShanYanRepo.isReady()) {
            tv_one_key_login.visible()
            tv_one_key_login.setOnClickListener {
                checkShowShanYanLogin()
            }
        }
        iv_back.setOnClickListener {
            onBackPressed()
        }
        btn_sms_captcha.setOnClickListener {
            val phoneNum = sms_phone.text.toString()
            val imgCaptcha = edit_img_verification_code.text.toString()
            if (checkSmsRequestParam(phoneNum, imgCaptcha)) {
                // The countdown starts before the request returns; the mSmsResult observer resets
                // it if sending fails.
                btn_sms_captcha.startCount()
                if (mNeedImageCaptcha) {
                    mLoginViewModel.getSmsCaptcha(phoneNum, captcha_id = mCaptchaId, captcha_code = imgCaptcha)
                } else {
                    mLoginViewModel.getSmsCaptcha(phoneNum)
                }
            }
        }
        img_pic_verification_code.setOnClickListener { getImageCaptcha() }
        sms_login.setOnClickListener {
            // The agreement checkbox is checked before the phone number, so an unchecked box is
            // reported first.
            if (!checkAgreement()) {
                return@setOnClickListener
            }
            val phoneNum = sms_phone.text.toString()
            val verifyCode = edit_msg_verification_code.text.toString()
            if (StringUtils.isValidPhoneNumber(phoneNum)) {
                if (StringUtils.isNotEmpty(verifyCode)) {
                    // After the bind-phone switch, the same button submits the phone and code to
                    // bind the WeChat login.
                    if (mNeedBindPhone) {
                        mLoginViewModel.run {
                            loginByWx(phoneNum, verifyCode)
                        }

                    } else {
                        mLoginViewModel.run {
                            loginByVerifyCode(phoneNum, verifyCode)
                        }

                    }

                } else {
                    toast("请输入短信验证码")
                }

            } else {
                toast("手机号码有误，请检查后重试")
            }
        }

        btn_login_weixin.setOnClickListener {
            if (checkAgreement()) {
                mLoginViewModel.startWeixinAuth(this)
            }
        }

        initAgreement()

    }

    // Stops at the first failed check and shows one toast; the image code is required only after
    // the server has asked for it.
    private fun checkSmsRequestParam(phoneNum: String, imgCaptcha: String): Boolean {
        if (!StringUtils.isValidPhoneNumber(phoneNum)) {
            toast("手机号码有误，请检查后重试")
            return false
        }
        if (mNeedImageCaptcha && StringUtils.isEmpty(imgCaptcha)) {
            toast("请输入图形验证码")
            return false
        }
        return true
    }

    private fun checkAgreement(): Boolean {
        if (!tv_agreement.isChecked) {
            toast("您需要阅读《用户服务协议》和《隐私政策》后勾选同意")
            return false
        }
        return true
    }

    override fun bindData() {
        // Both loginByVerifyCode, loginByWx and loginByShanYan report here, so the error codes
        // below apply to all login routes.
        mLoginViewModel.mLoginResult.observe(this) { loginBean ->
            if (loginBean is APIResult.Success) {
                toast("登录成功")
                // finish() does not destroy the activity at once, so checkJumpOut can still read
                // the intent and start the next screen.
                finish()
                checkJumpOut()
            } else if (loginBean is APIResult.Error) {
                when (loginBean.exception.status) {
                    ECode.ECODE_USER_ACCOUNT_STATE_ERROR -> {
                        toast(if (loginBean.exception.msg.isNotEmpty()) loginBean.exception.msg else "请求失败")
                    }
                    ECode.ECODE_SMS_CAPTCHA_EXPIRED -> toast("短信验证码已过期，请重新获取")
                    // Shows the image captcha field and loads a new image; the user must then ask
                    // for a new SMS code.
                    ECode.ECODE_NEED_IMAGE_CAPTCHA -> needImageCaptcha()
                    ECode.ECODE_SMS_CAPTCHA_ERROR -> toast("短信验证码错误，请检查后重试")
                    ECode.ECODE_NEED_BIND_PHONE -> {
                        toast("请绑定手机号")
                        switchViewToBindPhone()
                    }
                    ECode.ECODE_PHONE_ALREADY_BOUND -> toast("手机号已绑定其他微信账号")
                    else -> toast("登录失败")
                }
            }
        }

        // Any value that is not an Error counts as a successful send.
        mLoginViewModel.mSmsResult.observe(this) { smsBean ->
            if (smsBean is APIResult.Error) {
                when (smsBean.exception.status) {
                    ECode.ECODE_SMS_CAPTCHA_SEND_FAILED -> toast("短信验证码发送失败")
                    ECode.ECODE_NEED_IMAGE_CAPTCHA -> needImageCaptcha()
                    // A wrong image code also fetches a fresh image and id, because the old pair
                    // is no longer used.
                    ECode.ECODE_IMAGE_CAPTCHA_ERROR -> {
                        needImageCaptcha()
                        toast("图形验证码错误，请重新输入")
                    }
                    else -> toast("短信验证码发送失败，请重试")
                }
                // Resets the countdown on every error, so the user can request a code again at
                // once.
                btn_sms_captcha.reset()
            } else {
                toast("短信验证码发送成功")
            }
        }

        // After WeChat authorization, the message is shown and loginByWx() is called without a
        // phone number; its outcome arrives through mLoginResult.
        mLoginViewModel.mWxLoginResult.observe(this) {
            toast(it.message)
            mLoginViewModel.loginByWx()
        }

        mLoginViewModel.uiState.observe(this) { uiState ->
            if (uiState == BaseViewModel.UiState.IS_LOADING) {
                showLoadingDialog()
            } else {
                hideLoadingDialog()
            }
        }

    }

    private fun checkJumpOut() {
        val shouldJump = intent.getBooleanExtra(EXTRA_SHOULD_DO_JUMP_AFTER_LOGIN, false)
        // The class is read as a Serializable extra and must pass the Class check, or no jump
        // happens.
        val targetClass = intent.getSerializableExtra(EXTRA_TARGET_CLASS)
        if (shouldJump && targetClass != null && targetClass is Class<*>) {
            val jumpOut = Intent(this, targetClass)
            // All extras are copied, the two control extras included.
            intent.extras?.let {
                jumpOut.putExtras(it)
            }
            startActivity(jumpOut)
        }
    }

    private fun needImageCaptcha() {
        toast("请输入图形验证码")
        container_img_cerification_code.visibility = View.VISIBLE
        mNeedImageCaptcha = true
        getImageCaptcha()
    }

    private fun getImageCaptcha() {
        // A random UUID with its four dashes removed leaves 32 hex characters, e.g. 36 characters
        // become 32.
        mCaptchaId = UUID.randomUUID().toString()
        mCaptchaId = mCaptchaId.replace("-", "")
        img_pic_verification_code.load(Urls.URL_IMAGE_CAPTCHA + mCaptchaId, R.drawable.img_captcha_loading_failed, R.drawable.img_captcha_loading_failed)
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun checkShowShanYanLogin() {
        // Does nothing unless the SDK is ready; otherwise it builds the auth page theme, with
        // sizes and offsets in dp as the inline notes say.
        if (ShanYanRepo.isReady()) {
            val configBuilder = ShanYanUIConfig.Builder()
            configBuilder.setLogoImgPath(getDrawable(R.mipmap.ic_launcher))
                    .setAuthBGImgPath(getDrawable(R.drawable.shape_splash_background))
                    .setNavReturnImgPath(getDrawable(R.drawable.btn_back_gray)) // 左上方返回按钮图标
                    .setNavReturnBtnWidth(15)
                    .setNavReturnBtnHeight(20)
                    .setNavReturnBtnOffsetX(10)
                    .setNavReturnBtnOffsetY(5)
                    .setNumberColor(Color.parseColor("#ffffff"))// 手机号码文字颜色
                    .setNumFieldOffsetY(170)// 相对顶部布局y偏移  dp
                    .setSloganOffsetY(230)
                    .setShanYanSloganHidden(true) // 是否隐藏闪验slogan
                    .setLogoWidth(140)// 应用图标的宽 dp
                    // 一键登录
                    .setLogBtnHeight(50)
                    .setLogBtnHeight(45)// 登录按钮的高 dp
                    .setLogBtnOffsetY(250)
                    .setLogBtnTextColor(Color.parseColor("#ffffff"))
                    .setLogBtnImgPath(getDrawable(R.drawable.btn_app_neutral_dark_background))
                    .setPrivacyState(false) // 协议复选框状态，true为checked状态
                    .setPrivacyCustomToastText("您需要阅读《用户服务协议》和《隐私政策》后勾选同意")
                    .setAppPrivacyOne("用户服务协议", Urls.URL_DISCLAIMER)
                    .setAppPrivacyTwo("隐私政策", Urls.URL_USER_PERMISSION_AGREEMENT)
                    .setAppPrivacyColor(
                            Color.parseColor("#ffffff"),
                            Color.parseColor("#16dbdb")
                    ) // 协议文字颜色
                    .setCheckedImgPath(getDrawable(R.drawable.ic_agreement_checked)) // 复选框选中图片
                    .setUncheckedImgPath(getDrawable(R.drawable.ic_agreement_uncheck)) // 复选框未选中图片
            // The theme must be set before openLoginAuth so the auth page uses it.
            OneKeyLoginManager.getInstance().setAuthThemeConfig(configBuilder.build())
            // The first listener, for when the page opens, ignores its result; the second gets the
            // result code and JSON.
            OneKeyLoginManager.getInstance().openLoginAuth(false, { _, _ ->
            }, { code, result ->
                OneKeyLoginManager.getInstance().finishAuthActivity()
                // The auth page is closed first in either case; only code 1000 is parsed into a
                // ShanYanToken and sent to loginByShanYan, and any other code sends the user to
                // SMS login.
                if (code == 1000) {
                    val token = JsonUtils.fromJson(result, ShanYanToken::class.java)
                    mLoginViewModel.loginByShanYan(token)
                } else {
                    toast("一键登录失败，您可以使用短信验证码登录")
                }
            })
        }
    }

    // The agreement resource text must contain both bracketed titles, because indexOf gives -1 for
    // a missing one and setSpan does not accept a negative start.
    private fun initAgreement() {
        val userAgreementText = getText(R.string.user_agreement_remind).toString()
        val guideClickable = SpannableString(userAgreementText).apply {
            val clickColor = resources.getColor(R.color.colorAccent)
            val privacyTitle = "《隐私政策》"
            val privacyStart: Int = userAgreementText.indexOf(privacyTitle)
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    RouterManager.route(this@LoginActivity, Urls.URL_USER_PERMISSION_AGREEMENT)
                }

                // Overrides the default link style: accent colour and no underline.
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = clickColor
                    ds.isUnderlineText = false
                }
            }, privacyStart, privacyStart + privacyTitle.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            val disclaimerTitle = "《用户服务协议》"
            val disclaimerStart: Int = userAgreementText.indexOf(disclaimerTitle)
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    RouterManager.route(this@LoginActivity, Urls.URL_DISCLAIMER)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = clickColor
                    ds.isUnderlineText = false
                }
            }, disclaimerStart, disclaimerStart + disclaimerTitle.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // Without LinkMovementMethod, taps on the ClickableSpans would not reach onClick.
        tv_agreement.movementMethod = LinkMovementMethod.getInstance()
        tv_agreement.text = guideClickable
    }

    // Unchecking the agreement makes the user agree again before binding; the WeChat entry and
    // logo are hidden and the button reads as a bind action.
    private fun switchViewToBindPhone() {
        mNeedBindPhone = true
        tv_agreement.isChecked = false
        wx_container.visibility = View.GONE
        iv_login_logo.visibility = View.GONE
        sms_login.text = "绑定"
        phone_bind_title.visibility = View.VISIBLE
    }
}
