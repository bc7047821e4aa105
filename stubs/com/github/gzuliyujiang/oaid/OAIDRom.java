/* Stand-in for Android_CN_OAID's com.github.gzuliyujiang.oaid.OAIDRom (JitPack only, not served here): tells the
 * device maker from Build.MANUFACTURER. */
package com.github.gzuliyujiang.oaid;

import android.os.Build;

public final class OAIDRom {
    private OAIDRom() {
    }

    public static boolean isHuawei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isHonor() {
        return "honor".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
