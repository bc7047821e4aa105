/* Stand-in for the Kuaishou ad SDK entry point com.kwad.sdk.api.KsAdSDK, which no registry here serves.
 * Init always succeeds; the load manager it then hands out answers every request with "no fill". */
package com.kwad.sdk.api;

import android.content.Context;
import android.util.Log;

public final class KsAdSDK {
    private static KsLoadManager sLoadManager;

    private KsAdSDK() {
    }

    public static synchronized boolean init(Context context, SdkConfig config) {
        if (sLoadManager == null) sLoadManager = new KsLoadManager();
        Log.i("KsAdSDK", "init ok, app id " + (config == null ? null : config.getAppId()));
        return true;
    }

    public static synchronized KsLoadManager getLoadManager() {
        return sLoadManager;
    }
}
