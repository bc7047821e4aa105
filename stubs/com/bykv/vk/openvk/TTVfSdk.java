/* Stand-in for the CSJ (Pangle "vk" build) ad SDK entry point com.bykv.vk.openvk.TTVfSdk, which no registry here serves.
 * Init always succeeds; every ad load made through getVfManager() answers "no fill". */
package com.bykv.vk.openvk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class TTVfSdk {
    private static final TTVfManager MANAGER = new TTVfManager();
    private static volatile boolean sInitSuccess;

    private TTVfSdk() {
    }

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, final TTVfConfig config, final InitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sInitSuccess = true;
                Log.i("TTVfSdk", "init ok, app id " + (config == null ? null : config.getAppId()));
                if (callback != null) callback.success();
            }
        });
    }

    public static boolean isInitSuccess() {
        return sInitSuccess;
    }

    public static TTVfManager getVfManager() {
        return MANAGER;
    }
}
