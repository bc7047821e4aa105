/*
 * Lists the events a web page host reports to its owner, from load progress and errors to
 * fullscreen, file chooser requests and jumps to another URI.
 */
package cn.net.telridor.martin.web

import android.net.Uri
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient

interface WebViewCallBack {
    fun onPageStarted()
    fun onPageFinished()
    fun onReceiveTitle(title: String)
    fun onFullScreen(isNeed: Boolean)
    fun onReceivedError()
    fun onProgressChanged(progress: Int)
    fun onShowFileChooser(fileCallBack: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams)
    fun onJumpToOther(uri: Uri, backUrl: String)
}
