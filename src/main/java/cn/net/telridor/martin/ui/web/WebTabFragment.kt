/*
 * Shows a web page in a tab, borrowing a WebViewDelegate from AppWebViewPool when the view is
 * created and returning it when the view is destroyed. The URL comes from setUrl or saved state
 * and is loaded once the delegate is bound into webview_container. Page callbacks switch between a
 * loading overlay and an error overlay, and tapping the error overlay retries. Login, logout, user
 * info and city events reload the page, and share events carrying this page's tag can open a share
 * dialog.
 */
package cn.net.telridor.martin.ui.web

import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Lifecycle

import cn.briletia.gumpert.common.utils.Dog
import cn.briletia.gumpert.common.utils.ext.gone
import cn.briletia.gumpert.common.utils.ext.visible
import cn.briletia.gumpert.locaiton.event.SelectedCityChangedEvent
import cn.net.telridor.martin.R
import cn.net.telridor.martin.event.UserInfoChangedEvent
import cn.net.telridor.martin.event.UserLoginEvent
import cn.net.telridor.martin.event.UserLogoutEvent
import cn.net.telridor.martin.event.WebShareContentUpdateEvent
import cn.net.telridor.martin.ui.BaseAppFragment
import cn.net.telridor.martin.utils.MartinRouter
import cn.net.telridor.martin.utils.ShareDataHelper
import cn.net.telridor.martin.utils.ShareDialogFactory
import cn.net.telridor.martin.web.AppWebViewPool
import cn.net.telridor.martin.web.WebViewDelegate

import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus

import kotlinx.android.synthetic.main.fragment_web_tab.*
import kotlinx.android.synthetic.main.fragment_web_tab.view.*

class WebTabFragment : BaseAppFragment() {

    private lateinit var mWebViewDelegate: WebViewDelegate
    // Empty until setUrl runs or saved state restores it; only read when a load starts.
    private var mUrl = ""

    // Only affects loads that start afterwards: the initial load in initWebView or a retry tap.
    fun setUrl(url: String) {
        mUrl = url
    }

    // Registered as a property initializer because result launchers must be registered before the
    // fragment is created; any result, including a cancel, triggers processBackUrl.
    private val mJumpOutContract = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        mWebViewDelegate.processBackUrl()
    }

    override fun getLayoutId() = R.layout.fragment_web_tab

    companion object {
        private const val RESTORE_URL = "RESTORE_URL"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before onViewCreated, so a URL restored here is the one the first load uses; with
        // no saved value the current URL stays.
        savedInstanceState?.get(RESTORE_URL)?.let {
            this.mUrl = it as String
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Assigned before super so the lateinit field is already set if anything run from the base
        // implementation reads it.
        mWebViewDelegate = AppWebViewPool.getWebViewDelegate()
        super.onViewCreated(view, savedInstanceState)

        initWebView()
        Dog.d("AppWebViewPool", "onViewCreated ${mWebViewDelegate}")
    }

    override fun initView() {
        loading_container.progress_bar.show()
        loading_container.visible()
        // Retry reloads the same URL and swaps the error overlay for the loading overlay.
        error_container.setOnClickListener {
            mWebViewDelegate.loadUrl(mUrl)
            loading_container.visible()
            error_container.gone()
        }
    }

    override fun bindData() {
        initEventListener()
    }

    private fun initWebView() {
        Dog.d("WebTabFragment", "initWebView : ${this}  Url : $mUrl")

        // If the fragment has no activity, nothing is bound or loaded.
        activity?.let {
            mWebViewDelegate.bind(it, this, false, webview_container) {
                // Safe calls because these callbacks can fire after the view is gone, when the
                // synthetic views resolve to null.
                onPageStarted {
                    loading_container?.visible()
                    loading_container?.progress_bar?.show()
                    error_container?.gone()
                }
                onReceivedError {
                    error_container?.visible()
                    loading_container?.gone()
                }
                // Only clears the error; the loading overlay is hidden by the progress handler.
                onPageFinished {
                    error_container?.gone()
                }
                onJumpToOther { uri: Uri, _: String ->
                    val intent = MartinRouter.getIntentByUrl(requireActivity(), uri)
                    mJumpOutContract.launch(intent)
                }
                onProgressChanged {
                    // Progress 79 keeps the overlay, while 80 or more hides it; the number keeps
                    // updating either way.
                    if (it >= 80) {
                        loading_container?.progress_bar?.hide()
                        loading_container?.gone()
                    }
                    tv_progress?.text = "$it"
                }
            }
            mWebViewDelegate.loadUrl(mUrl)
            Dog.d("WebTabFragment", "startLoadPage : ${this}  Url : $mUrl")
        }

    }

    private fun initEventListener() {
        // Each observer is tied to the fragment's lifecycle, so it stops delivering when the
        // fragment is destroyed.
        LiveEventBus.get(UserLoginEvent::class.java).observe(this) {
            mWebViewDelegate.reload()
        }
        LiveEventBus.get(UserLogoutEvent::class.java).observe(this) {
            mWebViewDelegate.reload()
        }
        LiveEventBus.get(UserInfoChangedEvent::class.java).observe(this) {
            mWebViewDelegate.reload()
        }
        LiveEventBus.get(SelectedCityChangedEvent::class.java).observe(this) {
            mWebViewDelegate.reload()
        }
        LiveEventBus.get(WebShareContentUpdateEvent::class.java).observe(this) {
            // Ignores events tagged for another page.
            if (it.pageTag != mWebViewDelegate.getPageTag()) return@observe
            activity?.let { activity ->
                if (it.shareNow && lifecycle.currentState == Lifecycle.State.RESUMED) {
                    ShareDataHelper.getUMShareAction(activity, it.webShareContent).let { shareAction ->
                        ShareDialogFactory.showShareDialog(shareAction, childFragmentManager)
                    }
                }
            }
        }
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .init()
    }

    override fun getPageName(): String = "权益卡Tab页"

    override fun onResume() {
        super.onResume()
        mWebViewDelegate.onResume()
        Dog.d("AppWebViewPool", "onResume ${mWebViewDelegate}")
    }

    override fun onPause() {
        super.onPause()
        mWebViewDelegate.onPause()
        Dog.d("AppWebViewPool", "onPause ${mWebViewDelegate}")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(RESTORE_URL, mUrl)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Returns the delegate to the pool; a new view gets another one in onViewCreated.
        AppWebViewPool.recycle(mWebViewDelegate)
        Dog.d("AppWebViewPool", "onDestroyView ${mWebViewDelegate}")
    }
}
