/*
 * Hosts a pooled web view delegate inside a screen that has a title bar, a progress bar, an error
 * view, and share and close buttons. Intent extras set the URL, title, full-screen mode and user
 * agent. initView binds the delegate's page callbacks to those views, and bindData loads the page
 * and subscribes to event-bus messages. Back-intercept and share-update events only take effect
 * when their pageTag matches this delegate's tag. A back press goes first to page script if
 * interception is on, then to web history, and finishes with RESULT_OK once history is exhausted
 * or on a quick second press.
 */
package cn.net.telridor.martin.ui.web

import android.app.Activity
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts

import cn.briletia.gumpert.common.utils.ext.gone
import cn.briletia.gumpert.common.utils.ext.visible
import cn.net.telridor.martin.R
import cn.net.telridor.martin.event.UserLoginEvent
import cn.net.telridor.martin.event.UserLogoutEvent
import cn.net.telridor.martin.event.WebPageOpenEvent
import cn.net.telridor.martin.event.WebShareContentUpdateEvent
import cn.net.telridor.martin.event.WebViewBackInterceptEvent
import cn.net.telridor.martin.model.beans.WebShareContent
import cn.net.telridor.martin.ui.BaseAppActivity
import cn.net.telridor.martin.utils.MartinRouter
import cn.net.telridor.martin.utils.ShareDataHelper
import cn.net.telridor.martin.utils.ShareDialogFactory
import cn.net.telridor.martin.web.AppWebViewPool

import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.umeng.socialize.ShareAction

class WebViewActivity : BaseAppActivity() {

    /**
     * Taken from the pool when the activity is constructed and released through recycle in
     * onDestroy; lifecycle calls, loading, navigation and script calls all go through this one
     * delegate.
     */
    private val mWebViewDelegate = AppWebViewPool.getWebViewDelegate()
    private var mUrl: String = ""

    private var mShareAction: ShareAction? = null

    /**
     * Time of the last back press that reached the double-press check, or 0 if there has been
     * none; the next press is compared against it.
     */
    private var mLastBackClickTime: Long = 0L

    /**
     * Set only by a WebViewBackInterceptEvent carrying this page's tag; while true, every back
     * press goes to the page's clickBackEvent script instead of navigating.
     */
    private var mNeedInterceptBack = false

    override fun getLayoutId(): Int = R.layout.activity_webview

    override fun getPageName(): String = "Web页"

    override fun needImmersionBar() = false

    override fun onResume() {
        super.onResume()
        mWebViewDelegate.onResume()
    }

    override fun onPause() {
        super.onPause()
        mWebViewDelegate.onPause()
    }


    override fun initView() {
        // The close button calls the superclass back handling directly, so it skips script
        // interception, web history and the double-press check in onBackPressed.
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            setResult(Activity.RESULT_OK)
            super.onBackPressed()
        }
        val needFullScreen = intent.getBooleanExtra(EXTRA_NEED_FULL_SCREEN, false)
        switchFullScreen(needFullScreen)
        initWebView()
    }

    override fun bindData() {
        // With no URL extra, mUrl stays empty and nothing is loaded.
        intent.getStringExtra(EXTRA_URL)?.let {
            mUrl = it
            mWebViewDelegate.loadUrl(mUrl)
        }
        intent.getStringExtra(EXTRA_ORIGIN_URI)?.let {
            LiveEventBus.get(WebPageOpenEvent::class.java).post(WebPageOpenEvent(it))
        }
        intent.getStringExtra(EXTRA_TITLE)?.let {
            findViewById<TextView>(R.id.tv_title).text = it
        }

        // Login and logout both reload the current page; observing with this as owner ties each
        // subscription to the activity's lifecycle.
        LiveEventBus
            .get(UserLoginEvent::class.java)
            .observe(this) {
                mWebViewDelegate.reload()
            }

        LiveEventBus
            .get(UserLogoutEvent::class.java)
            .observe(this) {
                mWebViewDelegate.reload()
            }

        LiveEventBus.get(WebViewBackInterceptEvent::class.java).observe(this) {
            // The bus is shared by every web page, so events carrying another page's tag are
            // ignored. Because the flag is stored before goBackNow is handled, a press triggered
            // with needIntercept true goes straight to the script.
            if (it.pageTag == mWebViewDelegate.getPageTag()) {
                mNeedInterceptBack = it.needIntercept
                if (it.goBackNow) {
                    onBackPressed()
                }
            }
        }

        LiveEventBus.get(WebShareContentUpdateEvent::class.java).observe(this) {
            if (it.pageTag == mWebViewDelegate.getPageTag()) {
                initShareBtn(it.webShareContent, it.shareNow)
            }
        }
    }

    /**
     * Each update shows the share button and rebuilds the share action. The click listener reads
     * mShareAction at click time, so a later update changes what gets shared; shareNow opens the
     * dialog at once.
     */
    private fun initShareBtn(webShareContent: WebShareContent, shareNow: Boolean) {
        findViewById<ImageView>(R.id.iv_share).visible()
        mShareAction = ShareDataHelper.getUMShareAction(this, webShareContent)
        findViewById<ImageView>(R.id.iv_share).setOnClickListener {
            mShareAction?.let {
                ShareDialogFactory.showShareDialog(it, supportFragmentManager)
            }
        }
        if (shareNow) {
            mShareAction?.let {
                ShareDialogFactory.showShareDialog(it, supportFragmentManager)
            }
        }
    }

    private fun initWebView() {
        val needOriginUA = intent.getBooleanExtra(EXTRA_NEED_ORIGIN_UA, false)
        mWebViewDelegate
            .bind(
                this,
                this,
                needOriginUA,
                findViewById(R.id.webview_container),
            ) {
                onPageStarted {
                    findViewById<ProgressBar>(R.id.progress_bar).visible()
                    findViewById<View>(R.id.error_container).gone()
                }
                onReceivedError {
                    findViewById<ProgressBar>(R.id.progress_bar).gone()
                    findViewById<View>(R.id.error_container).visible()
                }

                onReceiveTitle {
                    findViewById<TextView>(R.id.tv_title).text = it
                }
                onPageFinished {
                    findViewById<ProgressBar>(R.id.progress_bar).gone()
                }
                // Links the delegate hands out are routed to another screen; when that screen
                // returns, processBackUrl runs whatever its result code was.
                onJumpToOther { uri, _ ->
                    val targetIntent = MartinRouter.getIntentByUrl(this@WebViewActivity, uri)
                    mJumpOutContract.launch(targetIntent)
                }
                onFullScreen {
                    switchFullScreen(it)
                }

                onProgressChanged { progress ->
                    findViewById<ProgressBar>(R.id.progress_bar).progress = progress
                }

                // The file-chooser request goes to checkShowFileChooser, which keeps the callback
                // until the picker returns.
                onShowFileChooser(::checkShowFileChooser)
            }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Registered in a property initializer so it exists before the activity starts, as the
     * Activity Result API requires.
     */
    internal val mJumpOutContract = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        mWebViewDelegate.processBackUrl()
    }

    private var fileChooseCallBack: ValueCallback<Array<Uri>>? = null
    private val choosePictureLauncher =
        registerForActivityResult(ActivityResultContracts.GetContent()) {
            // A cancelled pick gives null, which is answered with an empty array so the stored
            // callback is still called.
            if (it != null) {
                fileChooseCallBack?.onReceiveValue(arrayOf(it))
            } else {
                fileChooseCallBack?.onReceiveValue(arrayOf())
            }
        }

    private fun checkShowFileChooser(
        valueCallback: ValueCallback<Array<Uri>>?,
        params: WebChromeClient.FileChooserParams,
    ) {
        fileChooseCallBack = valueCallback
        val acceptTypes = params.acceptTypes?.get(0)
        var filePathType = "*/*"
        if (acceptTypes != null && acceptTypes.isNotEmpty()) {
            filePathType = acceptTypes
        }
        choosePictureLauncher.launch(filePathType)
    }

    /**
     * Both branches reset the immersion bar first, so settings from the previous mode do not carry
     * over. Full screen hides the title bar and uses dark status-bar text; the other branch
     * restores the base activity's setup through initImmersionBar.
     */
    private fun switchFullScreen(need: Boolean) {
        if (need) {
            findViewById<View>(R.id.title_container).gone()
            ImmersionBar
                .with(this)
                .reset()
            ImmersionBar
                .with(this)
                .statusBarDarkFont(true)
                .init()
        } else {
            findViewById<View>(R.id.title_container).visible()
            ImmersionBar
                .with(this)
                .reset()
            initImmersionBar()
        }
    }

    companion object {
        const val EXTRA_URL = "EXTRA_URL"
        const val EXTRA_ORIGIN_URI = "EXTRA_ORIGIN_URI"
        const val EXTRA_NEED_FULL_SCREEN = "EXTRA_NEED_FULL_SCREEN"
        const val EXTRA_TITLE = "EXTRA_TITLE"
        const val EXTRA_NEED_ORIGIN_UA = "EXTRA_NEED_ORIGIN_UA"
    }

    /**
     * Returning true after handing the press to the page script means onBackPressed does nothing
     * more for that press.
     */
    private fun shouldInterceptBack(): Boolean {
        return if (mNeedInterceptBack) {
            mWebViewDelegate.invokeJs("clickBackEvent")
            true
        } else {
            false
        }
    }

    override fun onBackPressed() {
        if (shouldInterceptBack()) return
        val currentMills = System.currentTimeMillis()
        // a second back press within 500 ms leaves the page directly
        if (currentMills - mLastBackClickTime < 500) {
            super.onBackPressed()
            return
        }
        mLastBackClickTime = currentMills
        // true means the delegate stepped back in its web history, and the close button then
        // appears. For example, a press at 1000 ms steps back and is stored, and a press at 1300
        // ms (300 < 500) leaves the page directly. When there is no history left, the activity
        // finishes with RESULT_OK.
        if (mWebViewDelegate.onBack()) {
            findViewById<ImageView>(R.id.iv_close).visible()
        } else {
            setResult(Activity.RESULT_OK)
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // The delegate is recycled before super.onDestroy, while the activity's views still exist.
        mWebViewDelegate.recycle()
        super.onDestroy()
    }
}
