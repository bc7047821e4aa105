/*
 * Pools WebViewDelegate instances in three synchronized lists: those handed out, those pre-created
 * and those reset for reuse. getWebViewDelegate takes a recycled instance first, then a
 * pre-created one, and otherwise creates one, then records it as in use. Callers hand it back
 * through recycle, which either resets and keeps it or destroys it, depending on the total held
 * against maxWebViewCount. preInit can be called ahead of time so the first request finds a ready
 * instance.
 */
package cn.net.telridor.martin.web

import cn.briletia.gumpert.common.utils.Dog
import java.util.Collections

/**
 * WebView缓存池，缓存池中存放所有在使用中的和预先创建的WebView，可按需调整预创建的个数和缓存池大小
 */
object AppWebViewPool {

    /**
     * Instances handed out and not yet returned; they count toward the limit checked in recycle.
     */
    private val usedWebViewList: MutableList<WebViewDelegate> = Collections.synchronizedList(mutableListOf())
    private val readyWebViewList: MutableList<WebViewDelegate> = Collections.synchronizedList(mutableListOf())
    private val recyclerWebViewList: MutableList<WebViewDelegate> = Collections.synchronizedList(mutableListOf())
    /**
     * Upper bound on instances held across all three lists; a negative value means recycle never
     * destroys.
     */
    private var maxWebViewCount = 4

    /**
     * 获取所有的WebView个数
     */
    private fun getAllWebViewSize(): Int {
        var size = 0
        size += usedWebViewList.size
        size += readyWebViewList.size
        size += recyclerWebViewList.size
        return size
    }

    /**
     * 预初始化一个WebView
     */
    fun preInit() {
        if (readyWebViewList.isEmpty()) {
            val delegate = createWebView()
            readyWebViewList.add(delegate)
            Dog.d("AppWebViewPool", "preinit finish : $delegate")
        }
    }

    /**
     * 获取一个WebView，请配合 recycle(WebViewDelegate delegate) 方法一起使用
     */
    fun getWebViewDelegate(): WebViewDelegate {
        val canUseWebView = getAvailableWebViewDelegate()
        usedWebViewList.add(canUseWebView)
        return canUseWebView
    }

    /**
     * 获取一个可用WebView（优先可回收的、其次预创建的、最后立即创建的）
     */
    private fun getAvailableWebViewDelegate(): WebViewDelegate {
        val canUseWebView: WebViewDelegate = when {
            recyclerWebViewList.isEmpty() -> {
                if (readyWebViewList.isEmpty()) {
                    val result = createWebView()
                    // Returns one fresh instance and also parks a second one in the ready list for
                    // the next request.
                    readyWebViewList.add(createWebView())
                    result
                } else {
                    val result = readyWebViewList[0]
                    readyWebViewList.removeAt(0)
                    // Refills the ready list so a pre-created instance is still available after
                    // this one is taken.
                    readyWebViewList.add(createWebView())
                    result
                }
            }
            else -> {
                val result = recyclerWebViewList[0]
                recyclerWebViewList.removeAt(0)
                result
            }
        }
        Dog.d("AppWebViewPool", "getAvailable $canUseWebView")
        return canUseWebView
    }

    /**
     * 立即创建一个新的WebView
     */
    private fun createWebView(): WebViewDelegate {
        return WebViewDelegate()
    }

    /**
     * 回收 WebView
     */
    fun recycle(webViewDelegate: WebViewDelegate) {
        usedWebViewList.remove(webViewDelegate)
        val needDestroy = when {
            maxWebViewCount < 0 -> false
            // The total is counted after removal from the used list. With max 4 and two used, one
            // ready and none recycled, 3 < 4, so the instance is kept; at a total of 4 or more it
            // is destroyed.
            maxWebViewCount > getAllWebViewSize() -> false
            else -> true
        }
        if (needDestroy) {
            Dog.d("AppWebViewPool", "destroy $webViewDelegate")
            webViewDelegate.destroy()
        } else {
            Dog.d("AppWebViewPool", "recycle $webViewDelegate")
            webViewDelegate.recycle()
            recyclerWebViewList.add(webViewDelegate)
        }
    }
}
