/*
 * Computes app facts from package info and manifest metadata, and forwards device identifiers
 * unchanged to the core PackageUtils.
 */
package cn.briletia.gumpert.common.utils

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.pm.PackageInfoCompat
import cn.briletia.core.utils.NetUtil

/**
 * 应用与设备信息，取不到时返回空串；设备信息取自 cn.briletia.core.utils.PackageUtils
 */
object PackageUtils {

    fun getPackageName(context: Context): String = context.packageName

    fun getVersionName(context: Context): String = cn.briletia.core.utils.PackageUtils.getVersionName(context)

    /**
     * PackageInfoCompat combines versionCode and versionCodeMajor into one Long on every API
     * level; the result is 0 when no package info is returned.
     */
    fun getVersionCode(context: Context): Long =
        NetUtil.getPackageInfo(context, context.packageName)?.let { PackageInfoCompat.getLongVersionCode(it) } ?: 0L

    /**
     * vivo 应用商店的版本号，未安装时为 0
     */
    fun getVivoStoreVersionCode(context: Context): Int = cn.briletia.core.utils.PackageUtils.getStoreVersionCode(context)

    /**
     * A package counts as installed exactly when getPackageInfo returns non-null.
     */
    fun isPackageInstalled(context: Context, packageName: String): Boolean =
        NetUtil.getPackageInfo(context, packageName) != null

    @Suppress("DEPRECATION")
    fun getMetaData(context: Context, key: String): String? = try {
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.get(key)?.toString()
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    /**
     * The next three delegate without changes, so the core class's empty-string fallbacks apply
     * here as well.
     */
    fun getAndroidID(context: Context): String = cn.briletia.core.utils.PackageUtils.getAndroidID(context)

    fun getIMEI(context: Context): String = cn.briletia.core.utils.PackageUtils.getIMEI(context)

    fun getIMSI(context: Context): String = cn.briletia.core.utils.PackageUtils.getIMSI(context)

    /**
     * MAC 地址
     */
    fun getAddress(context: Context): String = cn.briletia.core.utils.PackageUtils.getMacAddress(context)
}
