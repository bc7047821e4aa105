/* Stand-in for Umeng push's vendor channel registrar org.android.agoo.xiaomi.MiPushRegistar (the *-umengaccs artifacts, not served here).
 * There is no Xiaomi push service behind it: register only logs. */
package org.android.agoo.xiaomi;

import android.content.Context;
import android.util.Log;

public final class MiPushRegistar {
    private MiPushRegistar() {
    }

    public static void register(Context context, String appId, String appKey) {
        Log.i("MiPushRegistar", "vendor push channel not available");
    }
}
