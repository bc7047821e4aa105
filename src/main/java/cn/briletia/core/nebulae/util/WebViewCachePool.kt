/*
 * Keeps a pool of WebViews built from the application context so pages can open without
 * constructing a new view each time. getWebView takes one from the recycled list first, then from
 * the ready list, else builds a fresh one, and records it as in use. destroy is then called with
 * the same view, which either resets it into the recycled list or, once the pool's total reaches
 * maxWebViewCount, tears it down for good. All three lists are created lazily as Vector and are
 * shared by these calls.
 */
package cn.briletia.core.nebulae.util

import android.content.Context
import android.os.Build
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView

import java.util.Vector

/**
 *缓存WebView连接池
 *
 */
class WebViewCachePool private constructor() {
    /**
     * Prebuilt spares; after the first getWebView it holds one view, since each view taken from it
     * is replaced by a new one.
     */
    private var readyWebViewList: MutableList<WebView>? = null
    private var usedWebViewList: MutableList<WebView>? = null//正在被使用的WebView(可能是可以用的，可能是不可用)
    private var recyclerWebViewList: MutableList<WebView>? = null//回收并可供使用的WebView
    /**
     * Cap on the views counted by allWebViewSize; a negative value turns the cap off in destroy.
     */
    private var maxWebViewCount = 10//最多几个实例
    /**
     * Set once by getInstance to the application context, so pooled views are not tied to an
     * Activity.
     */
    private lateinit var context: Context

    /**
     * 获取一个可以被使用的WebView
     */
    fun getWebView(): WebView {
        var webView: WebView = getCanUseWebView()
        if (usedWebViewList == null)
            usedWebViewList = Vector()
        usedWebViewList!!.add(webView)
        webView.loadUrl("")
        return webView
    }

    /**
     * 使用完一个webview需要销毁的时候归还给池
     *
     * @param webView 需要销毁WebView
     */
    @JvmOverloads
    fun destroy(webView: WebView, jsName: String? = null) {
        // Throws if getWebView has never run, because usedWebViewList is only created there.
        usedWebViewList!!.remove(webView)//移除正在使用的
        if (recyclerWebViewList == null)
            recyclerWebViewList = Vector()
        // Counted after the returned view has left the used list, so it is not included: with 8
        // still used, 1 ready and 1 recycled the total is 10, which reaches the default cap of 10,
        // and the view is destroyed instead of kept.
        val allWebViewSize = allWebViewSize
        if (maxWebViewCount >= 0 && maxWebViewCount <= allWebViewSize)//超过限制
            destroyWebView(webView)//销毁
        else {
            // Reset and keep the view; the next getWebView hands out recycled views before ready
            // ones.
            initWebViewAndUse(webView, jsName)
            recyclerWebViewList!!.add(webView)
        }
    }

    /**
     * 所有的webview 已经创建的数量
     */
    private val allWebViewSize: Int
        get() {
            // Sums the three lists, treating a list not yet created as empty.
            var size = 0
            if (usedWebViewList != null) {//正在被使用的WebViewList
                size += usedWebViewList!!.size
            }
            if (readyWebViewList != null) {//可以被使用的WebViewList
                size += readyWebViewList!!.size
            }
            if (recyclerWebViewList != null) {//可以被使用的WebViewList
                size += recyclerWebViewList!!.size
            }
            return size
        }


    /**
     * 销毁webview
     *
     * @param webView
     */
    private fun destroyWebView(webView: WebView) {
        // Loads a blank page and stops loading before the view is detached and destroyed.
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        webView.stopLoading()
        val webViewParent = webView.parent as? ViewGroup
        webViewParent?.removeView(webView)
        // 必须先关闭了javascript才能安全的清除所有的消息监听器
        webView.settings.javaScriptEnabled = false
        webView.clearHistory()
        webView.removeAllViews()
        webView.destroy()
        webView.clearCache(true)
    }

    private fun initWebViewAndUse(webView: WebView, jsName: String?) {
        // Clears the view for reuse but keeps the settings applied by initWebSetting, so a
        // recycled view needs no further setup.
        webView.loadUrl("")
        // Only the interface the caller names is removed; any others added to the view stay.
        if (jsName != null) {
            webView.removeJavascriptInterface(jsName)
        }
        val webViewParent = webView.parent as? ViewGroup
        webViewParent?.removeView(webView)
        webView.clearHistory()
        webView.clearCache(true)//如果发现有缓存，可清除
    }

    private fun getCanUseWebView(): WebView {
        var canUseWebView: WebView
        // Recycled views come first, taken from the head of the list.
        if (recyclerWebViewList != null && recyclerWebViewList!!.size != 0) {
            canUseWebView = recyclerWebViewList!![0]
            recyclerWebViewList!!.removeAt(0)
            return canUseWebView
        }
        if (readyWebViewList != null && readyWebViewList!!.size != 0) {
            canUseWebView = readyWebViewList!![0]
            readyWebViewList!!.removeAt(0)
            readyWebViewList!!.add(initWebSetting(createWebView()))//新创建一个到可用池
            return canUseWebView
        }
        // A first call with both lists empty builds two views: one returned now and one stored as
        // the ready spare.
        canUseWebView = initWebSetting(createWebView())
        if (readyWebViewList == null)
            readyWebViewList = Vector()
        readyWebViewList!!.add(initWebSetting(createWebView()))//新创建一个到可用池
        return canUseWebView
    }

    private fun createWebView(): WebView {
        return WebView(context)
    }

    /**
     * Applies one fixed set of settings to every view the pool creates, with JavaScript on and
     * zoom off.
     */
    private fun initWebSetting(webView: WebView): WebView {
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)
        webView.layoutParams = params
        val settings = webView.settings
        settings.setAllowContentAccess(true)
        settings.setDatabaseEnabled(true)
        settings.setDomStorageEnabled(true) // 开启 DOM storage API 功能
        settings.setAppCacheEnabled(true)
        // 设置webView的安全性
        settings.setSavePassword(false)
        settings.setSaveFormData(false)
        settings.setUseWideViewPort(true) // 打开页面时，自适应屏幕
        settings.setLoadWithOverviewMode(true) // 打开页面时，自适应屏幕
        settings.javaScriptEnabled = true
        settings.setAllowFileAccess(true) // 设置可以访问文件
        settings.builtInZoomControls = false //缩放控制显示
        settings.setSupportZoom(false) //是否支持缩放
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //Https 页面不加载 Http 的资源，以免明文脚本混入页面
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW)
        }
        return webView
    }

    companion object {
        /**
         * 单例
         */
        @Volatile
        private var webViewCachePool: WebViewCachePool? = null

        /**
         * Only the first call's context is kept; later calls return the same pool and ignore their
         * argument.
         */
        fun getInstance(context: Context): WebViewCachePool {
            if (webViewCachePool == null) {
                //防止多线程重复实例化对象（双重检查单例模式）
                synchronized(WebViewCachePool::class.java) {
                    if (webViewCachePool == null) {
                        webViewCachePool = WebViewCachePool()
                        webViewCachePool!!.context = context.applicationContext
                    }
                }
            }
            return webViewCachePool!!
        }
    }
}
