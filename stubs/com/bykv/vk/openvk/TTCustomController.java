/* Stand-in for the CSJ ad SDK's com.bykv.vk.openvk.TTCustomController, which no registry here serves:
 * the privacy switches an app overrides. */
package com.bykv.vk.openvk;

public abstract class TTCustomController {
    public boolean isCanUseLocation() {
        return true;
    }

    public LocationProvider getTTLocation() {
        return null;
    }

    public boolean isCanUseWriteExternal() {
        return true;
    }
}
