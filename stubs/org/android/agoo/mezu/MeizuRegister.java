/* Stand-in for Umeng push's vendor channel registrar org.android.agoo.mezu.MeizuRegister (the *-umengaccs artifacts, not served here).
 * There is no Meizu push service behind it: register only logs. */
package org.android.agoo.mezu;

import android.content.Context;
import android.util.Log;

public final class MeizuRegister {
    private MeizuRegister() {
    }

    public static void register(Context context, String appId, String appKey) {
        Log.i("MeizuRegister", "vendor push channel not available");
    }
}
