/*
 * Supplies the SDK with latitude and longitude, taken from the first and second values of
 * NebulaeManager.getLocation().
 */
package cn.briletia.core.manager

import com.bykv.vk.openvk.LocationProvider

class MyLocationProvider : LocationProvider {
    override fun getLatitude(): Double {
        return NebulaeManager.getLocation().first
    }

    override fun getLongitude(): Double {
        return NebulaeManager.getLocation().second
    }

}
