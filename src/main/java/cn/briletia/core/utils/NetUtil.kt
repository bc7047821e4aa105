/*
 * Groups stateless network and device helpers in one singleton: they read connectivity state from
 * the active network info, classify the active connection into NetWorkType, find the first local
 * IPv4 address and the wlan0 hardware address, gzip-compress and decompress byte arrays, and look
 * up installed package info. Methods whose context parameter has a default use
 * NebulaeManager.mContext, read at each call. Methods that take a nullable context return false or
 * NONE when the context or its manager is missing. The object holds only constants, so the calls
 * share no state and can be made in any order.
 */
package cn.briletia.core.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.telephony.TelephonyManager

import cn.briletia.core.manager.NebulaeManager
import cn.briletia.gumpert.common.utils.Dog
import cn.briletia.core.utils.ext.getConnectivityManager
import cn.briletia.core.utils.ext.getTelephonyManager

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Collections
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

object NetUtil {
    private const val DEFAULT_TIMEOUT_TIME = 1000 * 20
    /**
     * Log tag used when the MAC address lookup fails.
     */
    private const val TAG = "NetUtil"

    /**
     * Returns the SIM operator code, or an empty string when the telephony manager or its operator
     * value is null.
     */
    fun getOperatorCode(context: Context = NebulaeManager.mContext): String =
        context.getTelephonyManager()?.simOperator.orEmpty()

    /**
     * Unlike isNetworkAvailable, this requires the active network to be both available and
     * connected. A null context or no active network gives false.
     */
    fun isNetworkConnected(context: Context?): Boolean {
        if (context != null) {
            val connectivityManager = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            if (networkInfo != null) {
                return networkInfo.isAvailable && networkInfo.isConnected
            }
        }
        return false
    }

    fun getNetWorkType(context: Context = NebulaeManager.mContext): NetWorkType
            {
            val connManager = context.getConnectivityManager()
                ?: return NetWorkType.NONE

            val activeNetInfo = connManager.activeNetworkInfo
            // A missing or unavailable active network reports NONE before any type is checked.
            if (activeNetInfo == null || !activeNetInfo.isAvailable) {
                return NetWorkType.NONE
            }
            //wifi，那么直接返回即可
            if (activeNetInfo.type == ConnectivityManager.TYPE_WIFI) {
                return NetWorkType.WIFI
            } else if (activeNetInfo.type != ConnectivityManager.TYPE_MOBILE) {
                return NetWorkType.UNKNOWN
            } else {//判断蜂窝网络类型
                val strSubTypeName = activeNetInfo.subtypeName
                // Maps the cellular subtype to a generation; for example, NETWORK_TYPE_LTE gives
                // MOBILE_4G and NETWORK_TYPE_HSDPA gives MOBILE_3_5G.
                return when (activeNetInfo.subtype) {
                    TelephonyManager.NETWORK_TYPE_UNKNOWN -> NetWorkType.UNKNOWN
                    TelephonyManager.NETWORK_TYPE_GPRS -> NetWorkType.MOBILE_2_5G
                    TelephonyManager.NETWORK_TYPE_EDGE -> NetWorkType.MOBILE_2_75G
                    TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP -> NetWorkType.MOBILE_3G
                    TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN -> NetWorkType.MOBILE_2G
                    TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA -> NetWorkType.MOBILE_3_5G
                    TelephonyManager.NETWORK_TYPE_LTE -> NetWorkType.MOBILE_4G
                    else -> when {//联通3g WCDMA 电信3g CDMA2000
                        // Unlisted subtypes fall back to the subtype name, compared
                        // case-insensitively, so a name of "wcdma" still yields MOBILE_3G; any
                        // other name gives UNKNOWN.
                        strSubTypeName.equals("TD-SCDMA", ignoreCase = true) || strSubTypeName.equals("WCDMA", ignoreCase = true) || strSubTypeName.equals("CDMA2000", ignoreCase = true) -> {
                            NetWorkType.MOBILE_3G
                        }
                        else -> NetWorkType.UNKNOWN
                    }
                }
            }
        }

    /**
     * True only when the active network's type is wifi; its connection state is not checked.
     */
    fun isNetworkWifi(ctx: Context?): Boolean {
        if (ctx == null) {
            return false
        }
        val cm = ctx.getConnectivityManager()
        val info = cm?.activeNetworkInfo
        return info != null && info.type == ConnectivityManager.TYPE_WIFI
    }

    /**
     * Counts every network entry that reports connected. Wifi and mobile both connected gives a
     * count of 2 and false, and nothing connected gives 0 and false.
     */
    fun onlyOneNetWork(ctx: Context?): Boolean {
        if (ctx == null) {
            return false
        }
        val manager = ctx.getConnectivityManager() ?: return false
        val infos = manager.allNetworkInfo
        var count = 0
        for (info in infos) {
            if (info.isConnected) {
                count++
            }
        }
        return count == 1
    }

    /**
     * Checks only isConnected on the active network, not isAvailable.
     */
    fun isNetworkAvailable(ctx: Context?): Boolean {
        if (ctx == null) {
            return false
        }
        val cm = ctx.getConnectivityManager()
        val info = cm?.activeNetworkInfo
        return info != null && info.isConnected
    }

    @Throws(SocketException::class)
    fun getLocalIPAddress(): String
        /**
         * @return 第一个非回环的 IPv4 地址，没有则返回空串
         */
        {
            // Walks interfaces and their addresses in enumeration order and returns the first
            // non-loopback IPv4 match, so IPv6 addresses are skipped. With several interfaces, the
            // result depends on that order.
            val en = NetworkInterface.getNetworkInterfaces()
            while (en.hasMoreElements()) {
                val intf = en.nextElement()
                val enumIpAddr = intf.inetAddresses
                while (enumIpAddr.hasMoreElements()) {
                    val inetAddress = enumIpAddr.nextElement()
                    if (!inetAddress.isLoopbackAddress && inetAddress is Inet4Address) {
                        return inetAddress.getHostAddress().toString()
                    }
                }
            }
            return ""
        }


    val wifiMacAddress: String
        get() {
            try {
                val list = Collections.list(NetworkInterface.getNetworkInterfaces())
                for (nif in list) {
                    // Only the interface named wlan0, in any case, is read. If none matches, the
                    // loop ends and the fallback string below is returned.
                    if (!nif.name.equals("wlan0", ignoreCase = true)) continue

                    // An interface that matches but has no hardware address gives an empty string,
                    // not the fallback.
                    val macBytes = nif.hardwareAddress ?: return ""
                    val mac = StringBuilder()
                    for (b in macBytes) {
                        // Each byte becomes two uppercase hex digits and a colon, so bytes 0x0A
                        // and 0x1B build "0A:1B:".
                        mac.append(String.format("%02X:", b))
                    }

                    // Drops the trailing colon; the length check avoids deleting at index -1 when
                    // the address has zero bytes.
                    if (mac.length > 0) {
                        mac.deleteCharAt(mac.length - 1)
                    }
                    return mac.toString()
                }
            } catch (ex: Exception) {
                // Any exception is logged at debug level, and the fixed fallback string is then
                // returned.
                Dog.d(TAG, "Get Mac Address Error." + ex.message)
            }
            return "02:00:00:00:00:00"
        }

    @Throws(IOException::class)
    fun gzipCompress(data: ByteArray?): ByteArray {
        val os = ByteArrayOutputStream()
        var gos: GZIPOutputStream? = null
        try {
            gos = GZIPOutputStream(os)
            // A null array throws NullPointerException here, before anything is written.
            gos.write(data!!)
            // finish writes the remaining deflated data and the gzip trailer, so it must run
            // before the buffer is read or the returned bytes would be incomplete.
            gos.finish()
            return os.toByteArray()
        } finally {
            os.close()
            gos?.close()
        }
    }

    @Throws(IOException::class)
    fun gzipDecompress(compressed: ByteArray?): ByteArray {
        // A null array makes the ByteArrayInputStream constructor throw NullPointerException.
        val bis = ByteArrayInputStream(compressed)
        var gis: GZIPInputStream? = null
        return try {
            // The constructor reads the gzip header, so input that is not gzip data throws an
            // IOException here.
            gis = GZIPInputStream(bis, 1024)
            val data = ByteArray(1024)

            val bos = ByteArrayOutputStream()
            var len: Int
            // Copies chunks of up to 1024 bytes until read returns -1 at the end of the stream.
            while (gis.read(data).also { len = it } != -1) {
                bos.write(data, 0, len)
            }
            bos.toByteArray()
        } finally {
            bis.close()
            gis?.close()
        }
    }

    /**
     * Returns null, after printing the stack trace, when the lookup throws, for example for a
     * package that is not installed.
     */
    fun getPackageInfo(context: Context, pkgName:String):PackageInfo?{
        var pi: PackageInfo? = null
        try {
            val pm: PackageManager = context.packageManager
            pi = pm.getPackageInfo(pkgName, PackageManager.GET_CONFIGURATIONS)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return pi
    }

    fun getHMSCore(context: Context){
        // getPackageInfo returns null when the package is absent, so the block below runs only for
        // an installed package.
        val pkginfo = getPackageInfo(context, "com.huawei.hwid")
        if (pkginfo != null) {
            val version = pkginfo.versionCode
        }
    }

    /**
     * Each constant carries a short label string. NONE means no usable active network, and UNKNOWN
     * covers other transports and unmapped cellular subtypes.
     */
    enum class NetWorkType(val value: String) {
        NONE("none"),
        WIFI("wifi"),
        MOBILE_2G("2G"),
        MOBILE_2_5G("2.5G"),
        MOBILE_2_75G("2.75G"),
        MOBILE_3G("3G"),
        MOBILE_3_5G("3.5G"),
        MOBILE_4G("4G"),
        UNKNOWN("unknown");
    }

}
