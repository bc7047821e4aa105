/*
 * Runs the launch screen. When the screen's views are set up, it either starts the startup job at
 * once (the private agreement is already signed) or first shows the user agreement dialog; both of
 * that dialog's buttons lead to the same job. The job refreshes tab info and the current city,
 * then hands the ad container to AdSplashHelper. When the ad is dismissed, or every ad fails, the
 * listener calls jumpOut. jumpOut routes to the redirect URL that bindData read from the intent.
 * Without one, it opens the guide or the main screen, then finishes.
 */
package cn.net.telridor.martin.ui.splash

import android.animation.ValueAnimator
import android.content.Intent
import android.widget.ImageView

import cn.briletia.core.config.NebulaeAdConfig
import cn.briletia.core.helper.AdSplashHelper
import cn.briletia.core.listener.SplashListener
import cn.briletia.gumpert.common.router.RouterManager
import cn.briletia.gumpert.common.utils.PackageUtils
import cn.briletia.gumpert.common.utils.StringUtils
import cn.briletia.gumpert.common.utils.ext.gone
import cn.briletia.gumpert.common.utils.ext.sharedpreferences.getSpValue
import cn.briletia.gumpert.common.utils.ext.visible
import cn.briletia.gumpert.locaiton.LocationManager
import cn.net.telridor.martin.MartinAppInitializer
import cn.net.telridor.martin.R
import cn.net.telridor.martin.manager.AppConfigManager
import cn.net.telridor.martin.ui.BaseAppActivity
import cn.net.telridor.martin.ui.guide.GuideActivity
import cn.net.telridor.martin.ui.main.MainActivity
import cn.net.telridor.martin.ui.splash.dialog.UserAgreementDialog
import cn.net.telridor.martin.utils.UrlParamReplaceHelper

import com.gyf.immersionbar.ImmersionBar

import kotlinx.android.synthetic.main.activity_splash.*

class SplashActivity : BaseAppActivity() {

    // Keys for extras on the launching intent; bindData reads the redirect URL key.
    companion object {
        const val EXTRA_REDIRECT_URL = "EXTRA_REDIRECT_URL"
        const val EXTRA_PERMISSION_REQUESTED = "EXTRA_PERMISSION_REQUESTED"
    }

    override fun getLayoutId(): Int = R.layout.activity_splash

    // Cancelled in jumpOut before navigating, so a running animation stops when the screen is
    // left.
    private var mJumpOutAnimator: ValueAnimator? = null
    // Empty means no redirect. A missing extra is turned into "" in bindData, so the field is
    // never null.
    private var mRedirectUrl = ""
    private var mNeedRedirect = false


    override fun initView() {
        // Until the agreement is signed, no refresh or ad work starts before the dialog is
        // answered.
        if (MartinAppInitializer.isPrivateAgreementSigned(this)) {
            runSplashJob()
        } else {
            showPrivateRemindDialog()
        }
    }

    override fun bindData() {
        mRedirectUrl = intent.getStringExtra(EXTRA_REDIRECT_URL) ?: ""
        mNeedRedirect = !StringUtils.isEmpty(mRedirectUrl)
    }

    override fun getPageName(): String = "开机屏"

    override fun initImmersionBar() {

        UrlParamReplaceHelper.initParams(this)

        ImmersionBar
            .with(this)
            .statusBarDarkFont(true)
            .init()
    }

    private fun runSplashJob() {
        AppConfigManager.refreshTabInfo()
        LocationManager.refreshCurrentCity()
        showAd()
    }

    private fun showPrivateRemindDialog() {
        val dialog = UserAgreementDialog(this)
        dialog.show()
        // Agreeing stores the signature, so later launches skip the dialog. Cancelling still
        // continues startup, but the dialog appears again on the next launch because nothing is
        // stored.
        dialog.setAgreeOnClick {
            MartinAppInitializer.setPrivateAgreementSigned(this@SplashActivity)
            runSplashJob()
        }
        dialog.setCancelOnClick {
            runSplashJob()
        }
    }

    /**
     * 显示广告
     */
    private fun showAd() {
        // The logo view is handed to the splash ad config before the ad is requested.
        NebulaeAdConfig.Splash.setLogLayout(findViewById<ImageView>(R.id.logo_container))
        // Shown before the request; onAdFailedAll hides it again before leaving.
        fl_ad.visible()
        AdSplashHelper.show(
            this,
            fl_ad,
            object : SplashListener {
                // Only dismissal and onAdFailedAll navigate away. A failure from a single provider
                // (onAdFailed) leaves the screen as it is.
                override fun onAdDismissed(providerType: String) {
                    super.onAdDismissed(providerType)
                    jumpOut()
                }

                override fun onAdFailedAll(failedMsg: String?) {
                    super.onAdFailedAll(failedMsg)
                    fl_ad.gone()
                    jumpOut()
                }

                // The remaining overrides only forward to the listener's default implementations.
                override fun onAdClicked(providerType: String) {
                    super.onAdClicked(providerType)
                }

                override fun onAdExposure(providerType: String) {
                    super.onAdExposure(providerType)
                }

                override fun onAdFailed(providerType: String, failedMsg: String?) {
                    super.onAdFailed(providerType, failedMsg)
                }

                override fun onAdLoaded(providerType: String) {
                    super.onAdLoaded(providerType)
                }

                override fun onAdStartRequest(providerType: String) {
                    super.onAdStartRequest(providerType)
                }

                override fun onFinishDownload(providerType: String) {
                    super.onFinishDownload(providerType)
                }

                override fun onFinishInstall(providerType: String) {
                    super.onFinishInstall(providerType)
                }

                override fun onLeftApp(providerType: String) {
                    super.onLeftApp(providerType)
                }

                override fun onStartDownload(providerType: String) {
                    super.onStartDownload(providerType)
                }

                override fun onStartInstall(providerType: String) {
                    super.onStartInstall(providerType)
                }
            }
        )
    }

    private fun jumpOut() {
        mJumpOutAnimator?.cancel()
        jumpOutToOther()
    }

    private fun jumpOutToOther() {
        // 需要跳转到其他页面
        if (StringUtils.isEmpty(mRedirectUrl)) {
            // The stored value defaults to 0 when the key is absent. Example: stored 0 with
            // version code 5 opens the guide; stored 5 with code 5 opens main.
            if (getSpValue(GuideActivity.PREF_LAST_SHOW_GUIDE_VERSION, 0L) < PackageUtils.getVersionCode(this)) jumpOutToGuide() else jumpOutToMain()
        } else {
            // With a redirect, the guide check is skipped entirely and the router chooses the
            // destination.
            RouterManager.route(this, mRedirectUrl)
        }

        // Finishing here keeps the back button from returning to the splash screen.
        finish()
    }

    private fun jumpOutToMain() {
        val intent = Intent(this, MainActivity::class.java)
        // If MainActivity is already in the task, the activities above it are cleared and the
        // existing instance receives the intent through onNewIntent instead of a new one being
        // created.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
        finish()
    }

    private fun jumpOutToGuide() {
        val intent = Intent(this, GuideActivity::class.java)
        startActivity(intent)
        finish()

    }

    override fun getBackPage(): Class<*>? {
        return null
    }

}
