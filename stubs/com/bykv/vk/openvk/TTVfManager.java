/* Stand-in for the CSJ ad SDK's com.bykv.vk.openvk.TTVfManager, which no registry here serves: hands out ad loaders. */
package com.bykv.vk.openvk;

import android.content.Context;

public class TTVfManager {
    public TTVfNative createVfNative(Context context) {
        return new TTVfNative(context);
    }
}
