/*
 * Hosts an in-app web page: bind builds a WebView inside the given container, sets up its
 * settings, clients, JavaScript bridges and user agent, then listens on the event bus for
 * location, calendar and rewarded-ad requests. Page navigation goes through realLoadWebPage, which
 * rewrites URL parameters, writes a session cookie and adds Referer and token headers, and
 * shouldOverrideUrlLoading sends link clicks down the same path. Results return to the page
 * through invokeJs and reach the host screen through the WebViewCallBackDSL callbacks. bind must
 * run before any other method, because mWebView and mWebViewClient are lateinit; recycle and
 * destroy detach and clear the view.
 */
package cn.net.telridor.martin.web

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import cn.briletia.core.helper.AdRewardProHelper
import cn.briletia.core.listener.RewardListener
import cn.briletia.gumpert.advertisment.event.ShowRewardedVideoAdEvent
import cn.briletia.gumpert.advertisment.thirdparty.ad.video.SdkVideoAdStateErrorInfo
import cn.briletia.gumpert.advertisment.thirdparty.web.ThirdPartyAdJsBridge
import cn.briletia.gumpert.advertisment.util.SatelLinkJsBridge
import cn.briletia.gumpert.common.base.BaseApplication
import cn.briletia.gumpert.common.utils.Dog
import cn.briletia.gumpert.common.utils.PackageUtils
import cn.briletia.gumpert.common.utils.StringUtils
import cn.briletia.gumpert.common.utils.ext.permission.request
import cn.briletia.gumpert.common.utils.ext.toast
import cn.briletia.gumpert.common.web.JsInvokeCallBack
import cn.briletia.gumpert.locaiton.LocationManager
import cn.briletia.gumpert.locaiton.event.LocationChangedEvent
import cn.briletia.gumpert.locaiton.event.RequestLocationEvent
import cn.net.telridor.martin.event.WebAddCalenderRemindEvent
import cn.net.telridor.martin.manager.AccountsManager
import cn.net.telridor.martin.utils.AppUtils
import cn.net.telridor.martin.utils.UrlParamReplaceHelper
import cn.net.telridor.martin.utils.calender.CalenderEvent
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.URLUtil
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import org.json.JSONException
import org.json.JSONObject
import java.util.UUID

class WebViewDelegate : WebViewLifeCycle {

    companion object {
        private const val TAG = "WebViewSettingHelper"
        /**
         * Semicolon-separated host list; isWhiteListHost splits it on ";" and accepts a host that
         * equals an entry or is a subdomain of one, ignoring case.
         */
        private const val HOST_WHITE_LIST =
            "app.site-a.example;app-test.site-a.example;m.site-a.example;pay-web.site-a.example;pay.site-a.example;" +
                    "shop.site-a.example;shop-test.site-a.example;home.site-b.example;home-test.site-b.example;" +
                    "club.site-b.example;club-test.site-b.example;sport.site-c.example;sport-test.site-c.example"
    }

    private lateinit var mWebView: WebView
    private lateinit var mWebViewClient: WebViewClient
    private var mActivity: FragmentActivity? = null
    private var mInitFinished = false
    private var mBackUrl = ""
    private var mUrl = ""
    /**
     * A new random value is made on each bind, and events carry a pageTag, so each delegate reacts
     * only to requests meant for its own page; recycle sets it to null, after which no tagged
     * event matches.
     */
    private var mPageTag: UUID? = null
    /**
     * Read at the end of initWebSettings, before updateUA changes the user agent string.
     */
    private var mOriginUa: String = ""
    /**
     * bind fills this through the callbacks block, and recycle swaps in a fresh instance so the
     * previous screen's handlers are no longer called.
     */
    private var mCallBack = WebViewCallBackDSL()
    private var mThirdPartyAdJsBridge: ThirdPartyAdJsBridge? = null

    /**
     * The order matters: the client, settings and chrome client are attached before the view is
     * added, mCallBack is filled before bridges and observers can trigger it, and updateUA runs
     * after initWebSettings so that mOriginUa holds the unmodified agent.
     */
    fun bind(activity: FragmentActivity,
             lifecycleOwner: LifecycleOwner,
             needOriginUA: Boolean,
             container: ViewGroup,
             callbacks: WebViewCallBackDSL.() -> Unit){
        mPageTag = UUID.randomUUID()
        mActivity = activity
        mWebView = WebView(activity)
        initWebView()
        initWebSettings()
        initWebChromeClient()
        container.addView(mWebView)
        callbacks(mCallBack)
        initJsBridge(mActivity!!)
        this.updateUA(needOriginUA)
        this.initEvents(lifecycleOwner)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        mInitFinished = true
    }

    /**
     * With needOriginUA false, the suffix from getCustomUserAgent is appended. With it true, the
     * string is cut at the first "MQQBrowser/", so "A Version/4.0 MQQBrowser/6.2 Mobile" becomes
     * "A Version/4.0 ".
     */
    private fun updateUA(needOriginUA: Boolean) {
        val webSettings = mWebView.settings
        if (!needOriginUA) {
            webSettings.userAgentString = webSettings.userAgentString + getCustomUserAgent()
        } else {
            // 只保留 "MQQBrowser/" 之前的部分
            val originUA = webSettings.userAgentString
            // If the marker is absent, split returns the whole string as element 0, so the user
            // agent stays unchanged.
            val sanitizedUA = originUA.split("MQQBrowser/")[0]
            webSettings.userAgentString = sanitizedUA
        }
        Dog.d(TAG, "USERAGENT: " + webSettings.userAgentString)
    }

    /**
     * Each observer is bound to lifecycleOwner, so LiveEventBus stops delivering to it once that
     * owner is destroyed.
     */
    private fun initEvents(lifecycleOwner: LifecycleOwner) {
        LiveEventBus.get(RequestLocationEvent::class.java)
            .observe(lifecycleOwner) {
                if (it.pageTag == mPageTag) {
                    refreshLocation()
                }
            }

        // This observer has no pageTag check, so every bound delegate forwards each location
        // update to its page. Code 1 marks success, while refreshLocation sends -1 when location
        // is off.
        LiveEventBus.get(LocationChangedEvent::class.java)
            .observe(lifecycleOwner) {
                val json = JSONObject()
                try {
                    json.put("lng", it.location.longitude)
                    json.put("lat", it.location.latitude)
                    json.put("code", 1)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                invokeJs("getLocationCompletion", json.toString())
            }

        LiveEventBus.get(WebAddCalenderRemindEvent::class.java)
            .observe(lifecycleOwner) {
                if (it.pageTag == mPageTag) {
                    addCalenderEvent(it.calenderEvent)
                }
            }

        LiveEventBus.get(ShowRewardedVideoAdEvent::class.java)
            .observe(lifecycleOwner) {
                if (it.pageTag == mPageTag) {
                    showRewardedVideoAd(it.adID)
                }
            }
    }

    /** Answers the page with the states of ThirdPartyAdJsBridge: 3 shown, 4 closed, 5 clicked, 6 reward, 7 complete, 0 error. */
    private fun showRewardedVideoAd(adID: String) {
        // Does nothing after recycle, because mActivity is null by then.
        mActivity?.let { activity ->
            AdRewardProHelper.loadAndShow(activity, adID, object : RewardListener {
                override fun onAdShow(providerType: String) = invokeRewardedVideoState(3)
                override fun onAdClose(providerType: String) = invokeRewardedVideoState(4)
                override fun onAdClicked(providerType: String) = invokeRewardedVideoState(5)
                override fun onAdRewardVerify(providerType: String) = invokeRewardedVideoState(6)
                override fun onAdVideoComplete(providerType: String) = invokeRewardedVideoState(7)
                // A null failure message becomes an empty string, and the error info carries -1.
                override fun onAdFailedAll(failedMsg: String?) =
                    invokeRewardedVideoState(0, SdkVideoAdStateErrorInfo(-1, failedMsg.orEmpty()))
            })
        }
    }

    private fun invokeRewardedVideoState(state: Int, errorInfo: SdkVideoAdStateErrorInfo? = null) {
        // Does nothing when initJsBridge did not create the bridge (mPageTag was null).
        mThirdPartyAdJsBridge?.invokeVideoStateJs(0, state, errorInfo)
    }

    private fun initWebView() {
        mWebViewClient = object : WebViewClient() {

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // Every SSL error cancels the load; the page is never allowed to proceed.
                handler?.cancel()
            }

            // A network URL with an UNKNOWN hit-test type and no extra goes to the default
            // handling. Any other network URL is stored in mUrl and reloaded through
            // realLoadWebPage, which adds the cookie and headers, and returning true cancels the
            // original navigation. Any other scheme, such as "tel:10086", is handed to the system
            // with ACTION_VIEW.
            override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
                Dog.d("hitresult_test", "shouldOverrideUrlLoading: $url   \n time:${System.currentTimeMillis()}")
                val hitTestResult = webView.hitTestResult
                if (URLUtil.isNetworkUrl(url) && hitTestResult.type == WebView.HitTestResult.UNKNOWN_TYPE && hitTestResult.extra == null) {
                    return super.shouldOverrideUrlLoading(webView, url)
                }
                // 是网络协议
                if (URLUtil.isNetworkUrl(url)) {
                    // 加载 web 页面
                    mUrl = url
                    realLoadWebPage(url)
                } else {
                    // 不是网络协议，就跳转到对应的应用（拨打电话等）
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        // After recycle mActivity is null and nothing is launched. A missing
                        // handler app raises ActivityNotFoundException, which is caught and
                        // ignored.
                        mActivity?.run{
                           startActivity(intent)
                        }
                    } catch (e: ActivityNotFoundException) {
                        // 若手机未安装相应协议的应用，可以在此处添加逻辑
                    }
                }
                return true
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                Dog.d(TAG, "onPageFinished: $url")
            }

            override fun onPageStarted(webView: WebView, url: String, bitmap: Bitmap?) {
                super.onPageStarted(webView, url, bitmap)
                if (url.contains("need_full_screen=1")) {
                    mCallBack.onFullScreen(true)
                } else {
                    mCallBack.onFullScreen(false)
                }
                mCallBack.onPageStarted()
                Dog.d(TAG, "onPageStarted: $url    \n time:${System.currentTimeMillis()}")
            }

            // Only main-frame failures count. Processing continues only when the failing URL is
            // the view's current or original URL and the code is ERROR_BAD_URL. The host is then
            // told only if the URL equals view.url.
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)
                Dog.d(TAG, "onReceivedError(new Method): description:" + error.description + "  \n failingUrl " + request.url)
                if (!request.isForMainFrame) {
                    return
                }
                val errorUrl = request.url.toString()
                // 只处理当前页面且错误码为 -12 的情况
                if (errorUrl != view.url && errorUrl != view.originalUrl || error.errorCode != WebViewClient.ERROR_BAD_URL || error.errorCode == WebViewClient.ERROR_UNKNOWN) {
                    return
                }
                if (!TextUtils.isEmpty(errorUrl) && errorUrl == view.url) {
                    mCallBack.onReceivedError()
                }
            }


            // Legacy overload. From API 23 it returns at once so the same failure is not reported
            // twice. It returns early when a non-null failingUrl matches neither view URL, or when
            // failingUrl is null and the code is not ERROR_BAD_URL. A null failingUrl never
            // reaches the callback, because TextUtils.isEmpty(null) is true.
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                Dog.d(TAG, "onReceivedError: code:$errorCode   \n description:$description  \n failingUrl $failingUrl")

                // API 23 及以上由 onReceivedError(WebView, WebResourceRequest, WebResourceError) 处理
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return
                }

                val errorUrl = failingUrl
                if (errorUrl != null && errorUrl != view?.url && errorUrl != view?.originalUrl || errorUrl == null && errorCode != WebViewClient.ERROR_BAD_URL) {
                    return
                }
                if (errorCode == WebViewClient.ERROR_UNKNOWN) {
                    // 错误码 -1 时不处理
                } else if (!TextUtils.isEmpty(errorUrl) && errorUrl == view?.url) {
                    mCallBack.onReceivedError()
                }
            }


            override fun onLoadResource(view: WebView?, url: String?) {
                super.onLoadResource(view, url)
                Dog.d(TAG, "onLoadResource: $url     \n time:${System.currentTimeMillis()}")
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                Dog.d(TAG, "onReceivedHttpError: ${request?.url}")
                super.onReceivedHttpError(view, request, errorResponse)
            }

        }
        mWebView.webViewClient = mWebViewClient
    }


    /**
     * Turns on JavaScript, DOM storage, file and content access, geolocation, autoplay without a
     * gesture and mixed content. mOriginUa is captured last, before updateUA edits the agent.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebSettings() {
        val webSettings = mWebView.settings

        webSettings.run {
            setRenderPriority(WebSettings.RenderPriority.HIGH)
            allowContentAccess = true
            allowFileAccess = true
            databaseEnabled = true
            domStorageEnabled = true
            setAppCacheEnabled(true)
            javaScriptEnabled = true
            builtInZoomControls = false
            setSupportZoom(false)
            setGeolocationEnabled(true)
            mediaPlaybackRequiresUserGesture = false
            mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            useWideViewPort = true
            javaScriptCanOpenWindowsAutomatically = true
            setAllowFileAccessFromFileURLs(true)
            setAllowUniversalAccessFromFileURLs(true)
            loadsImagesAutomatically = true
            mOriginUa = userAgentString
        }
    }

    /**
     * Exposes three JavaScript interfaces under the names in quotes. The two tagged bridges are
     * created only when mPageTag is set. ThirdPartyAdJsBridge calls back into the page through
     * invokeJs using its JsInvokeCallBack.
     */
    private fun initJsBridge(activity: Activity) {
        mPageTag?.let {
            mWebView.addJavascriptInterface(WeicheJSBridge(it), "WeicheJSBridge")
            mThirdPartyAdJsBridge = ThirdPartyAdJsBridge(it, activity, object : JsInvokeCallBack {
                override fun needInvokeJs(method: String, vararg params: Any) {
                    invokeJs(method, *params)
                }
            })
            mWebView.addJavascriptInterface(mThirdPartyAdJsBridge!!, "ThirdPartyAdJsBridge")
        }
        mWebView.addJavascriptInterface(SatelLinkJsBridge(), "SatelLinkJsBridge")
    }

    private fun initWebChromeClient() {
        mWebView.webChromeClient = object : WebChromeClient() {

            // Shows the alert text as a long toast instead of a dialog; returning true stops the
            // default alert.
            override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
                mActivity?.run {
                    toast(message, Toast.LENGTH_LONG)
                }
                return true
            }

            override fun onProgressChanged(webview: WebView?, progress: Int) {
                super.onProgressChanged(webview, progress)
                mCallBack.onProgressChanged(progress)
                // The host's onPageFinished callback is driven from progress reaching 100, not
                // from WebViewClient.onPageFinished, which only logs.
                if (progress >= 100) {
                    mCallBack.onPageFinished()
                }
            }

            // Returning true hands filePathCallback to the host, which must call onReceiveValue on
            // it for the chooser to finish.
            override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
                mCallBack.onShowFileChooser(filePathCallback, fileChooserParams)
                return true
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                title?.run {
                    mCallBack.onReceiveTitle(this)
                }
            }
        }
    }

    /**
     * The leading space separates the suffix from the base agent. The result reads "
     * weiche__<package>/<versionName> PhoneType_<brand>; <display>".
     */
    private fun getCustomUserAgent(): String {
        return " weiche__${PackageUtils.getPackageName(BaseApplication.CONTEXT)}/${PackageUtils.getVersionName(BaseApplication.CONTEXT)} PhoneType_${Build.BRAND}; ${Build.DISPLAY}"
    }


    /**
     * An empty rewritten URL stops the load silently. The cookie is written before loadUrl so that
     * the first request already carries it. Referer is the current page URL, or empty when nothing
     * has loaded yet. The token header goes only to whitelisted hosts.
     */
    private fun realLoadWebPage(url: String) {
        val replacedUrl = UrlParamReplaceHelper.replaceParam(url)
        if (StringUtils.isEmpty(replacedUrl)) {
            return
        }
        setSessionIdByCookie(replacedUrl)
        // 请求 header 中带上跳转来源 Referer 和账户 token
        val header = HashMap<String, String>()
        header["Referer"] = mWebView.url ?: ""
        if (isWhiteListHost(Uri.parse(replacedUrl)?.host)) {
            header["X-Briletia-Access-Token"] = AccountsManager.getUserToken()
        }
        mWebView.loadUrl(replacedUrl, header)
    }

    /**
     * The subdomain test needs a leading dot. "a.shop.site-a.example" matches the entry
     * "shop.site-a.example", while "evilshop.site-a.example" does not match it.
     */
    private fun isWhiteListHost(host: String?): Boolean {
        if (host.isNullOrEmpty()) {
            return false
        }
        return HOST_WHITE_LIST.split(";").any { allowedHost ->
            host.equals(allowedHost, ignoreCase = true) || host.endsWith(".$allowedHost", ignoreCase = true)
        }
    }

    /**
     * For a whitelisted host this writes "__vcard_sid__=<token>;path=/;domain=<host>", scoped to
     * that exact host. An unparsable URL or empty host writes nothing.
     */
    private fun setSessionIdByCookie(url: String) {
        val uri = Uri.parse(url)
        if (uri == null) {
            return
        }
        val host = uri.host
        if (StringUtils.isEmpty(host)) {
            return
        }
        // host 为白名单中的域名或其子域名时写入 session cookie
        if (isWhiteListHost(host)) {
            val builder = StringBuilder()
            builder.append(";")
            builder.append("domain=").append(host)
            CookieManager.getInstance().setCookie(url, "__vcard_sid__=" + AccountsManager.getUserToken() + ";path=/" + builder.toString())
        }
    }

    fun loadUrl(url: String) {
        realLoadWebPage(url)
    }

    /**
     * Runs the full load pipeline again on the current URL, with parameter rewrite, cookie and
     * headers, instead of calling WebView.reload.
     */
    fun reload(){
        realLoadWebPage(mWebView.url)
    }

    fun processBackUrl() {
        if (!mInitFinished) {
            if (StringUtils.isEmpty(mBackUrl)) {
                return
            }
        }
        val backUrl = mBackUrl
        if (backUrl.startsWith("reload")) {
            mWebViewClient.shouldOverrideUrlLoading(mWebView, mUrl)
        } else if (backUrl.startsWith("http://") || backUrl.startsWith("https://")) {
            mWebViewClient.shouldOverrideUrlLoading(mWebView, backUrl)
        } else if (backUrl.startsWith("func://")) {
            val method = backUrl.substring("func://".length)
            invokeJs(method)
        }
        mBackUrl = ""
    }

    /**
     * Strings are wrapped in single quotes and other values are appended via toString, so
     * invokeJs("f", "a", 3) runs "javascript:f('a',3)". JSON passed as a String therefore arrives
     * as a string literal. The returned value is ignored.
     */
    fun invokeJs(method: String, vararg params: Any) {
        val paramSb = StringBuilder()
        for (i in params.indices) {
            if (params[i] is String) {
                paramSb.append("'").append(params[i]).append("'")
            } else {
                paramSb.append(params[i])
            }
            if (i != params.size - 1) {
                paramSb.append(",")
            }
        }
        Dog.d(TAG, "invoke js $method $paramSb")
        mWebView.evaluateJavascript("javascript:" + method + "(" + paramSb + ")") { }
    }

    /**
     * When location is off, the page gets lng and lat 0 with code -1 right away. Otherwise the
     * answer arrives later through the LocationChangedEvent observer in initEvents.
     */
    private fun refreshLocation() {
        mActivity?.run {
            if (!AppUtils.isLocation(this)) {
                //定位不能用
                val json = JSONObject()
                json.put("lng", 0)
                json.put("lat", 0)
                json.put("code", -1)
                invokeJs("getLocationCompletion", json.toString())
            } else {
                LocationManager.refreshLocation()
            }
        }
    }

    /**
     * Asks for calendar read and write permissions. CalenderPermissionCallbackAction receives the
     * activity, the event and this delegate to carry out the result.
     */
    private fun addCalenderEvent(calenderEvent: CalenderEvent) {
        mActivity?.run {
            request(arrayOf(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR), CalenderPermissionCallbackAction(this, calenderEvent, this@WebViewDelegate))
        }
    }

    /**
     * Stops loading and detaches the view; the cast assumes it still has a parent. It then loads a
     * blank page and clears history so going back cannot return to the old page. Nulling the
     * activity and tag and replacing mCallBack make later events and callbacks no-ops. The WebView
     * object is kept.
     */
    fun recycle() {
        mWebView.stopLoading()
        (mWebView.parent as ViewGroup).removeView(mWebView)
        mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        mWebView.clearHistory()
        mActivity = null
        mPageTag = null
        mCallBack = WebViewCallBackDSL()
    }

    /**
     * Calls recycle first, then releases the WebView; it must not be used afterwards.
     */
    fun destroy() {
        recycle()
        mWebView.removeAllViews()
        mWebView.destroy()
    }

    override fun onResume() {
        mWebView.onResume()
    }

    override fun onPause() {
        mWebView.onPause()
    }

    fun getPageTag(): UUID? {
        return mPageTag
    }

    /**
     * Returns true when the back press was used to go back in page history, and false when the
     * caller should handle it.
     */
    fun onBack(): Boolean{
        if(mWebView.canGoBack()){
            mWebView.goBack()
            return true
        }
        return false
    }

}
