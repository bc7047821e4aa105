/* Stand-in for the CSJ ad SDK's com.bykv.vk.openvk.TTVfNative, which no registry here serves.
 * There is no ad server behind it: every load answers "no fill" through the listener's onError, on the main thread. */
package com.bykv.vk.openvk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class TTVfNative {
    public static final int NO_FILL = 20001;

    public TTVfNative(Context context) {
    }

    public interface NtExpressVfListener {
        void onError(int code, String message);

        void onNtExpressVnLoad(List<TTNtExpressObject> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullVideoVsLoad(TTFullVideoObject ad);

        void onFullVideoCached();

        void onFullVideoCached(TTFullVideoObject ad);
    }

    public void loadBnExpressVb(VfSlot slot, final NtExpressVfListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onError(NO_FILL, "no fill");
            }
        });
    }

    public void loadNtExpressVn(VfSlot slot, final NtExpressVfListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onError(NO_FILL, "no fill");
            }
        });
    }

    public void loadFullVideoVs(VfSlot slot, final FullScreenVideoAdListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onError(NO_FILL, "no fill");
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
