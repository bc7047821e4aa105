/* Stand-in for Umeng push's vendor channel registrar org.android.agoo.vivo.VivoRegister (the *-umengaccs artifacts, not served here).
 * There is no vivo push service behind it: register only logs. */
package org.android.agoo.vivo;

import android.content.Context;
import android.util.Log;

public final class VivoRegister {
    private VivoRegister() {
    }

    public static void register(Context context) {
        Log.i("VivoRegister", "vendor push channel not available");
    }
}
