package cn.briletia.core.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import cn.briletia.core.manager.NebulaeManager
import cn.briletia.core.utils.ext.getTelephonyManager
import com.github.gzuliyujiang.oaid.DeviceIdentifier

/**
 * App and device facts sent with ad requests. Values the system withholds come back as "".
 */
object PackageUtils {

    fun getPseudoID(): String = DeviceIdentifier.getPseudoID()

    fun getPackageName(context: Context): String = context.packageName

    fun getVersionName(context: Context): String =
        NetUtil.getPackageInfo(context, context.packageName)?.versionName.orEmpty()

    fun getMacAddress(context: Context): String = NetUtil.wifiMacAddress

    @SuppressLint("MissingPermission", "HardwareIds")
    @Suppress("DEPRECATION")
    fun getIMSI(context: Context): String = try {
        context.getTelephonyManager()?.subscriberId.orEmpty()
    } catch (e: Exception) {
        ""
    }

    @SuppressLint("MissingPermission", "HardwareIds")
    @Suppress("DEPRECATION")
    fun getIMEI(context: Context): String = try {
        context.getTelephonyManager()?.deviceId.orEmpty()
    } catch (e: Exception) {
        ""
    }

    @SuppressLint("HardwareIds")
    fun getAndroidID(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()

    /**
     * Version code of the app store on the device (vivo's), 0 without one.
     */
    @Suppress("DEPRECATION")
    fun getStoreVersionCode(context: Context): Int =
        NetUtil.getPackageInfo(context, "com.bbk.appstore")?.versionCode ?: 0

    /**
     * The device cannot know its public address without asking a server, so it is left empty for the ad server to fill.
     */
    fun getNetIp(): String = ""

    fun hasWX(): Boolean = NetUtil.getPackageInfo(NebulaeManager.mContext, "com.tencent.mm") != null
}
