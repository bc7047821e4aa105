/*
 * Opens driving directions to a destination in an installed map app, or in a web map when no app
 * can be used, and computes the great-circle distance between two coordinates. startNavigation
 * first checks the AMAP package and then the Baidu package. It uses an app only when
 * LocationManager has a current location, because both app URIs need it as the route origin. If no
 * app intent is built, it uses the web URL. The chosen intent is started with
 * FLAG_ACTIVITY_NEW_TASK, and a toast is shown if no activity accepts it.
 */
package cn.net.telridor.martin.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import cn.briletia.gumpert.common.utils.PackageUtils
import cn.briletia.gumpert.common.utils.ext.toast
import cn.briletia.gumpert.locaiton.LocationManager
import cn.net.telridor.martin.R
import java.net.URISyntaxException

object MapUtils {

    /**
     * Used both to test whether the app is installed and to pin the intent to that app, so no
     * other handler of the scheme receives it.
     */
    private val PACK_NAME_AMAP = "com.autonavi.minimap"
    private val PACK_NAME_BAIDU = "com.baidu.BaiduMap"

    fun startNavigation(context: Context, destLat: Double, destLng: Double, destName: String) {
        var intent: Intent? = null
        val curLoc = LocationManager.getLocation()
        // The origin is the current location, labelled with a fixed Chinese name, and the
        // destination is destName. Both names are placed into the URI as given.
        if (PackageUtils.isPackageInstalled(context, PACK_NAME_AMAP) && curLoc != null) { //高德地图
            intent = Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://route?sourceApplication=${context.getString(R.string.app_name)}&dlat=$destLat&dlon=$destLng&dname=$destName&slat=${curLoc.latitude}&slon=${curLoc.longitude}&sname=我的位置&t=2&dev=0&m=0"))
            intent.`package` = PACK_NAME_AMAP
        } else if (PackageUtils.isPackageInstalled(context, PACK_NAME_BAIDU) && curLoc != null) { //百度地图
            try {
                // Intent.getIntent parses an intent: URI whose scheme and package come from the
                // #Intent fragment. The coordinates are declared as gcj02. If parsing throws
                // URISyntaxException, intent stays null and the web fallback below is used.
                intent = Intent.getIntent("intent://map/direction?destination=latlng:$destLat,$destLng|name:$destName&origin=latlng:${curLoc.latitude},${curLoc.longitude}|name:我的位置&coord_type=gcj02&mode=driving#Intent;scheme=bdapp;package=$PACK_NAME_BAIDU;end")
            } catch (e: URISyntaxException) {

            }
        }
        // Taken when neither app is installed, when the location is null, or when Baidu URI
        // parsing failed.
        if (intent == null) {
            //没有导航软件或无法获取当前位置时，调用高德网页地图
            intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://mo.amap.com/?to=$destLat,$destLng($destName)&type=0&opt=1&dev=0"))
        }
        try {
            // Assigning flags replaces any flags already set. NEW_TASK lets a non-activity context
            // start the intent.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } catch (e: Exception) {
            context.toast("手机地图应用不支持此项功能，请下载到最新版")
        }
    }

    /**
     * @param lat1 第一个点维度
     * @param lng1 第一个点经度
     * @param lat2 第二个点维度
     * @param lng2 第二个点经度
     * @return 距离（单位：Km）
     */
    fun calcDistance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        // Uses an Earth radius of 6378.137 km, so the result is in kilometres.
        val EARTH_RADIUS = 6378.137
        val radLat1 = lat1 * Math.PI / 180.0
        val radLat2 = lat2 * Math.PI / 180.0
        val a = radLat1 - radLat2
        val b = (lng1 - lng2) * Math.PI / 180.0
        // Haversine central angle. Example: (0,0) to (1,0) gives a = π/180 ≈ 0.017453 and b = 0,
        // so dst = 2·asin(sin(0.0087266)) ≈ 0.017453 rad. Multiplied by the radius, that is ≈
        // 111.32 km.
        var dst = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2.0) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2.0)))
        dst *= EARTH_RADIUS
        return dst
    }
}
