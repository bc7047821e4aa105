/* Stand-in for the CSJ ad SDK's com.bykv.vk.openvk.LocationProvider, which no registry here serves. */
package com.bykv.vk.openvk;

public interface LocationProvider {
    double getLatitude();

    double getLongitude();
}
