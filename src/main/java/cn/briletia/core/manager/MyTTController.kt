/*
 * Location access is allowed only when NebulaeManager.hasLocation() is true, and coordinates come
 * from a new MyLocationProvider on each request. External storage writes are always refused.
 */
package cn.briletia.core.manager

import com.bykv.vk.openvk.LocationProvider
import com.bykv.vk.openvk.TTCustomController

class MyTTController : TTCustomController() {
    override fun isCanUseLocation(): Boolean {
        return NebulaeManager.hasLocation()
    }

    override fun getTTLocation(): LocationProvider {
        return MyLocationProvider()
    }

    /**
     * 是否允许SDK使用WRITE_EXTERNAL_STORAGE权限
     *
     * @return true：允许，false：不允许
     */
    override fun isCanUseWriteExternal(): Boolean {
        return false
    }
}
