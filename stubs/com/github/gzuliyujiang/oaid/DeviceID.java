/* Stand-in for Android_CN_OAID's com.github.gzuliyujiang.oaid.DeviceID (JitPack only, not served here). No maker's OAID
 * service is reachable from here, so OAID requests end in onOAIDGetError and the OAID stays empty; the Android id is read
 * from Settings.Secure. */
package com.github.gzuliyujiang.oaid;

import android.content.Context;
import android.provider.Settings;

public final class DeviceID {
    private DeviceID() {
    }

    public static void getOAID(Context context, IGetter getter) {
        getter.onOAIDGetError(new UnsupportedOperationException("no OAID service on this device"));
    }

    public static String getOAID() {
        return "";
    }

    public static String getAndroidID(Context context) {
        if (context == null) return "";
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
