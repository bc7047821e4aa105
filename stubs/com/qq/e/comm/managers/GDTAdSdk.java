/* Stand-in for the GDT/YLH ad SDK entry point com.qq.e.comm.managers.GDTAdSdk, which no registry here serves.
 * Init only logs: the project has no GDT ad loader yet. */
package com.qq.e.comm.managers;

import android.content.Context;
import android.util.Log;

public final class GDTAdSdk {
    private GDTAdSdk() {
    }

    public static void init(Context context, String appId) {
        Log.i("GDTAdSdk", "init, app id " + appId);
    }
}
