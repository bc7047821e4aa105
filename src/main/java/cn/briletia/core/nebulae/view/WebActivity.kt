/*
 * Hosts a WebView for the URL passed in the "url" extra. onCreate starts the load, then
 * initWebSettings configures the view and installs a client. That client keeps http(s) links in
 * place, hands other schemes to outside apps, and injects an asset script as resources load. The
 * close icon always finishes. The back icon and the system back key share one rule: walk the
 * WebView history, but finish once the current entry is the start page.
 */
package cn.briletia.core.nebulae.view

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import cn.briletia.core.R
import cn.briletia.core.nebulae.net.NebulaeApiService
import kotlinx.android.synthetic.main.nebulae_activity_web_view.*

class WebActivity() : Activity() {

    // Launch URL, used as the anchor page by both back handlers; stays empty when the extra is
    // absent.
    private var url = ""
    // Gate for the script injection; it starts false and nothing here sets it.
    private var inSetJs = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.nebulae_activity_web_view)
        val header = mutableMapOf<String, String>().apply {
            // This header goes only with this first load; later navigations send WebView's own
            // headers.
            this["X-Requested-With"] = ""
        }
        url = intent.getStringExtra("url") ?: ""
        webView.loadUrl(url, header)
        initWebSettings()
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            val item = webView.copyBackForwardList().currentItem
            val url = item?.originalUrl
            // Example: launched with "A", entries whose original URL is "A" or "A/index" count as
            // the start page, so the icon finishes the activity instead of going back.
            if (webView.canGoBack() && url != this.url && url != this.url + "/index") {
                webView.goBack()
            } else {
                finish()
            }
        }
    }

    private fun initWebSettings() {
        val settings = webView.settings
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        settings.setAllowContentAccess(true)
        settings.setAllowFileAccess(true)
        settings.setDatabaseEnabled(true)
        settings.setDomStorageEnabled(true)
        settings.setAppCacheEnabled(true)
        settings.javaScriptEnabled = true
        settings.setBuiltInZoomControls(false)
        settings.setSupportZoom(false)
        settings.setGeolocationEnabled(true)
        settings.setMediaPlaybackRequiresUserGesture(false)
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW)
        settings.setUseWideViewPort(true)
        settings.setJavaScriptCanOpenWindowsAutomatically(true)
        settings.setAllowFileAccessFromFileURLs(false)
        settings.setAllowUniversalAccessFromFileURLs(false)
        settings.setLoadsImagesAutomatically(true)
        settings.userAgentString = NebulaeApiService.WEB_VIEW_UA
        webView.setDownloadListener { url, _, _, _, _ ->
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }
        webView.webViewClient = object : WebViewClient() {

            override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
                return super.shouldInterceptRequest(view, url)
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // deal enter app tag
                return try {
                    // Any scheme beginning with "http", https included, stays in the WebView
                    // through default handling; anything else becomes an ACTION_VIEW intent, and
                    // returning true cancels the load.
                    return if (url.startsWith("http") || url.startsWith("https")) {
                        super.shouldOverrideUrlLoading(view, url)//url是http协议则在本地打开
                    } else {
                        val startIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(startIntent)
                        return true
                    }
                } catch (e: Exception) {
                    // If parsing or launching throws, for instance when no app handles the scheme,
                    // the URL falls back to default handling.
                    super.shouldOverrideUrlLoading(view, url)
                }
            }

            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                // This callback runs off the UI thread, so injection is posted back to it; it
                // fires once per intercepted resource request, not once per page.
                runOnUiThread {
                    if (!inSetJs) {
                        hideHtmlContent(view)
                    }
                }
                return super.shouldInterceptRequest(view, request)

            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
            }

        }
    }

    override fun onBackPressed() {
        val item = webView.copyBackForwardList().currentItem
        val url = item?.originalUrl
        if (webView.canGoBack() && url != this.url && url != this.url + "/index") {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    private fun hideHtmlContent(view: WebView?) {
        // Reads the whole asset again on each call and runs it in the current page through a
        // javascript: URL.
        val script = String(assets.open("proxy_ajax1.js").readBytes())
        view?.apply { this.loadUrl("javascript:$script") }
    }
}
