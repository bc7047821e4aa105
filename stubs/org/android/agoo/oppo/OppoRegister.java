/* Stand-in for Umeng push's vendor channel registrar org.android.agoo.oppo.OppoRegister (the *-umengaccs artifacts, not served here).
 * There is no OPPO push service behind it: register only logs. */
package org.android.agoo.oppo;

import android.content.Context;
import android.util.Log;

public final class OppoRegister {
    private OppoRegister() {
    }

    public static void register(Context context, String appKey, String appSecret) {
        Log.i("OppoRegister", "vendor push channel not available");
    }
}
