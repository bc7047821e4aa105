/*
 * Returns screen width and height in pixels, density dpi and density scale, read from the
 * context's resource display metrics on every call with no caching.
 */
package cn.briletia.core.utils

import android.content.Context

object DisplayUtils {

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    fun getDensityDpi(context: Context): Int = context.resources.displayMetrics.densityDpi

    fun getDensity(context: Context): Float = context.resources.displayMetrics.density
}
