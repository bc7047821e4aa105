/*
 * Context helpers: toasts posted through the app coroutine scope, screen width through
 * DisplayUtils, and opening a URL in an external app.
 */
package cn.briletia.gumpert.common.utils.ext

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import cn.briletia.core.utils.DisplayUtils
import cn.briletia.gumpert.common.coroutines.AppScope
import cn.briletia.gumpert.common.utils.Dog
import cn.briletia.gumpert.common.utils.toast.ToastUtils
import kotlinx.coroutines.launch

/**
 * 在主线程弹出提示，可在任意线程调用
 */
fun Context.toast(msg: CharSequence, duration: Int = Toast.LENGTH_SHORT) {
    // Returns at once, before the toast appears; the context is held until the launched coroutine
    // runs.
    AppScope.launch { ToastUtils.showToast(this@toast, msg.toString(), duration) }
}

fun toast(context: Context, msg: String) {
    context.toast(msg)
}

fun Context.getScreenWidth(): Int {
    return DisplayUtils.getScreenWidth(this)
}

/**
 * JvmName keeps this function from clashing with the extension of the same name, which has the
 * same JVM signature.
 */
@JvmName("getScreenWidthOf")
fun getScreenWidth(context: Context): Int {
    return DisplayUtils.getScreenWidth(context)
}

/**
 * 用系统浏览器打开链接
 */
fun Context.openBrowser(url: String) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    // A context that is not an Activity has no task to start in, so FLAG_ACTIVITY_NEW_TASK is
    // added.
    if (this !is Activity) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    // Uri.parse does not validate the URL; when no app can handle it, the error is logged instead
    // of thrown.
    try {
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        Dog.e("openBrowser", "no activity for $url")
    }
}

/**
 * Logs at error level through Dog with the default tag, unlike openBrowser, which passes its own.
 */
fun loge(msg: String) {
    Dog.e(msg)
}
