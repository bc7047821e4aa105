/* Stand-in for Android_CN_OAID's com.github.gzuliyujiang.oaid.DeviceIdentifier (JitPack only, not served here): the
 * device ids, never null. The pseudo id is derived from the Build fields, so it is the same on every call. */
package com.github.gzuliyujiang.oaid;

import android.content.Context;
import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class DeviceIdentifier {
    private DeviceIdentifier() {
    }

    public static String getOAID(Context context) {
        return DeviceID.getOAID();
    }

    public static String getAndroidID(Context context) {
        return DeviceID.getAndroidID(context);
    }

    public static String getPseudoID() {
        String seed = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
