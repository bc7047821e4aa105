/*
 * Data class holding an APK's path, package name, version name and code, display name and icon.
 */
package cn.briletia.gumpert.common.model

import android.graphics.drawable.Drawable

data class AppInfo(
    val apkPath: String,
    val packageName: String,
    val versionName: String,
    val versionCode: Long,
    val appName: String,
    val icon: Drawable
)
