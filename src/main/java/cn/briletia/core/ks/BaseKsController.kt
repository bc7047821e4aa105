/*
 * Lets the SDK read location only when the manager reports one, and hands it the manager's last
 * known fix.
 */
package cn.briletia.core.ks

import android.location.Location

import cn.briletia.core.manager.NebulaeManager

import com.kwad.sdk.api.KsCustomController

class BaseKsController : KsCustomController() {
    override fun canReadLocation(): Boolean {
        return NebulaeManager.hasLocation()
    }

    override fun getLocation(): Location? {
        return NebulaeManager.getLastKnownLocation()
    }
}
