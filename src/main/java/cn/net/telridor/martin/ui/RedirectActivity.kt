/*
 * Forwards links that arrive from outside the app, either through the splash screen or straight to
 * MartinRouter. handleIntent first checks the intent's data URI against the app-link host and the
 * deep-link scheme. With no data URI, it falls back to a push URL extra, and with neither it opens
 * the splash screen. The shared mNeedShowSplash flag decides whether a URL goes through the splash
 * screen or straight to the router. Most paths finish this activity before starting the next one.
 */
package cn.net.telridor.martin.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import cn.briletia.gumpert.common.base.BaseApplication
import cn.briletia.gumpert.common.utils.Dog
import cn.net.telridor.martin.R
import cn.net.telridor.martin.ui.splash.SplashActivity
import cn.net.telridor.martin.utils.MartinRouter

/**
 * 这是一个链接跳转的中转activity，
 * 专门用来完成外链的桥梁
 */
class RedirectActivity : Activity() {

    companion object {
        const val TAG = "RedirectActivity"

        const val PUSH_TARGET_URL = "push_target_url"
        /**
         * Read from string resources when the companion is first touched, so
         * BaseApplication.CONTEXT must already be set by then.
         */
        private val APPLINK_PATH_OPEN = BaseApplication.CONTEXT.getString(R.string.web_link_path)
        private val APPLINK_PATH_APPLINK = BaseApplication.CONTEXT.getString(R.string.web_link_path)
        private val APPLINK_HOST = BaseApplication.CONTEXT.getString(R.string.app_link_host)
        private val DEEPLINK_SCHEME = BaseApplication.CONTEXT.getString(R.string.deep_link_scheme)

        const val NEED_SHOW_SPLASH = "need_show_splash"
        /**
         * Lives in the companion, so one value is shared by all instances in the process. Each
         * handleIntent overwrites it and splashJump clears it.
         */
        var mNeedShowSplash = false

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any exception thrown while handling the intent falls back to opening the splash screen.
        try {
            handleIntent()
        } catch (e: Exception) {
            finish()
            toSplashActivity()
        }
    }

    private fun handleIntent() {
        val appLinkData = intent.data
        val extras = intent.extras
        val targetUrl = extras?.getString(PUSH_TARGET_URL, "")

        // A missing extra or a missing extras bundle yields false.
        mNeedShowSplash = intent?.extras?.getBoolean(NEED_SHOW_SPLASH, false) ?: false


        appLinkData?.let {
            val scheme = it.scheme
            val path = it.path
            val host = it.host
            // The host check runs first, so a URI matching both the host and the scheme is handled
            // as an app link.
            if (APPLINK_HOST == host && path != null) { //app link
                handleAppLink(it, path)
            } else if (DEEPLINK_SCHEME == scheme && path != null) {
                initParams(it)
            }

        } ?: run {
            if (!targetUrl.isNullOrBlank()) {
                val uri = Uri.parse(targetUrl)
                initParams(uri)
            } else {
                finish()
                toSplashActivity()
            }
        }
    }

    private fun handleAppLink(appLinkData: Uri, path: String) {
        try {
            finish()
            when (path) {
                APPLINK_PATH_OPEN -> {
                    // A missing "url" parameter makes the !! below throw, and the catch then opens
                    // the splash screen.
                    val openUrl = appLinkData.getQueryParameter("url")
                    if (mNeedShowSplash) {
                        Dog.d("martin" + "REDIRECT", openUrl!!)
                        splashJump(openUrl)
                    } else {
                        Dog.d("martin" + "REDIRECT STRAIGHT", openUrl!!)
                        MartinRouter.redirect(this,openUrl)
                    }
                }
                APPLINK_PATH_APPLINK -> {
                    val webUrl = appLinkData.getQueryParameter("url")
                    if (mNeedShowSplash) {
                        Dog.d("martin" + "REDIRECT", webUrl!!)
                        splashJump(webUrl)
                    } else {
                        Dog.d("martin" + "REDIRECT STRAIGHT", webUrl!!)
                        MartinRouter.redirect(this,webUrl)
                    }
                }
                else -> {
                    Dog.d("martin" + "REDIRECT STRAIGHT", "go splash")
                    toSplashActivity()
                }
            }
        } catch (e: Exception) {
            toSplashActivity()
        }
    }

    private fun toSplashActivity() {
        val splashIntent = Intent(this, SplashActivity::class.java)
        // If SplashActivity is already in the task, the activities above it are cleared.
        splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(splashIntent)
    }

    private fun initParams(uri: Uri) {
        // An empty URI string cannot be routed, so it goes to the splash screen.
        if (uri.toString().isEmpty()) {
            finish()
            toSplashActivity()
            Dog.d(TAG, "initParams   $uri")
            return
        }
        finish()
        if (mNeedShowSplash) {
            Dog.d(TAG, "initParams   mNeedShowSplash  $uri")
            splashJump(uri.toString())
        } else {
            Dog.d(TAG, "initParams   RedirectUtils  $uri")
            MartinRouter.redirect(this,uri.toString())
        }
    }

    private fun splashJump(url: String) {
        // Cleared before leaving, so the shared flag does not stay true for the next reader.
        mNeedShowSplash = false
        val intent = Intent(this, SplashActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // SplashActivity receives the target URL through this extra.
        intent.putExtra(SplashActivity.EXTRA_REDIRECT_URL, url)
        startActivity(intent)
    }

}
