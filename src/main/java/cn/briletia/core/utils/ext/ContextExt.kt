/*
 * Context helpers for dp and pixel conversion, and for typed system-service lookups that give null
 * rather than throwing on a type mismatch.
 */
package cn.briletia.core.utils.ext

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager

/**
 * Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5
 * = 28.
 */
fun dpToPx(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

/**
 * JvmName keeps the extension from clashing with the top-level dpToPx, which has the same JVM
 * signature.
 */
@JvmName("dpToPxThis")
fun Context.dpToPx(dp: Int): Int = dpToPx(this, dp)

/**
 * Unlike dpToPx, this does no rounding and returns the exact quotient.
 */
fun Context.px2dp(px: Int): Float = px / resources.displayMetrics.density

fun Context.getConnectivityManager(): ConnectivityManager? =
    getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

fun Context.getTelephonyManager(): TelephonyManager? =
    getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
