/*
 * Adapts WebViewCallBack to a builder style. The DSL methods store optional lambdas in nullable
 * fields, and the interface overrides invoke whichever one is set. A callback never set is a
 * silent no-op. Calling a setter again replaces the earlier lambda, so only the last one runs.
 */
package cn.net.telridor.martin.web

import android.net.Uri
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient

/**
 * WebViewCallBack 的 DSL 写法：bind(...) { onPageStarted { } ... } 设置回调，WebViewDelegate 调用同名方法触发
 */
class WebViewCallBackDSL : WebViewCallBack {
    /**
     * Each field stays null until its setter runs; the override below then skips the call.
     */
    private var mOnPageStarted: (() -> Unit)? = null
    private var mOnPageFinished: (() -> Unit)? = null
    private var mOnReceiveTitle: ((String) -> Unit)? = null
    private var mOnFullScreen: ((Boolean) -> Unit)? = null
    private var mOnReceivedError: (() -> Unit)? = null
    private var mOnProgressChanged: ((Int) -> Unit)? = null
    /**
     * Takes a nullable ValueCallback even though the interface override passes a non-null one.
     */
    private var mOnShowFileChooser: ((ValueCallback<Array<Uri>>?, WebChromeClient.FileChooserParams) -> Unit)? = null
    private var mOnJumpToOther: ((Uri, String) -> Unit)? = null

    /**
     * Setters only store the block; nothing runs until the matching interface method is called.
     */
    fun onPageStarted(block: () -> Unit) {
        mOnPageStarted = block
    }

    fun onPageFinished(block: () -> Unit) {
        mOnPageFinished = block
    }

    fun onReceiveTitle(block: (String) -> Unit) {
        mOnReceiveTitle = block
    }

    fun onFullScreen(block: (Boolean) -> Unit) {
        mOnFullScreen = block
    }

    fun onReceivedError(block: () -> Unit) {
        mOnReceivedError = block
    }

    fun onProgressChanged(block: (Int) -> Unit) {
        mOnProgressChanged = block
    }

    fun onShowFileChooser(block: (ValueCallback<Array<Uri>>?, WebChromeClient.FileChooserParams) -> Unit) {
        mOnShowFileChooser = block
    }

    fun onJumpToOther(block: (Uri, String) -> Unit) {
        mOnJumpToOther = block
    }

    /**
     * Overrides share each setter's name but differ in parameters, which keeps the two kinds of
     * call apart.
     */
    override fun onPageStarted() {
        mOnPageStarted?.invoke()
    }

    override fun onPageFinished() {
        mOnPageFinished?.invoke()
    }

    override fun onReceiveTitle(title: String) {
        mOnReceiveTitle?.invoke(title)
    }

    override fun onFullScreen(isNeed: Boolean) {
        mOnFullScreen?.invoke(isNeed)
    }

    override fun onReceivedError() {
        mOnReceivedError?.invoke()
    }

    override fun onProgressChanged(progress: Int) {
        mOnProgressChanged?.invoke(progress)
    }

    /**
     * If no block is set, the file callback is never invoked here.
     */
    override fun onShowFileChooser(fileCallBack: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams) {
        mOnShowFileChooser?.invoke(fileCallBack, fileChooserParams)
    }

    override fun onJumpToOther(uri: Uri, backUrl: String) {
        mOnJumpToOther?.invoke(uri, backUrl)
    }
}
