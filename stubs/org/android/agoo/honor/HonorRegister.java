/* Stand-in for Umeng push's vendor channel registrar org.android.agoo.honor.HonorRegister (the *-umengaccs artifacts, not served here).
 * There is no Honor push service behind it: register only logs. */
package org.android.agoo.honor;

import android.content.Context;
import android.util.Log;

public final class HonorRegister {
    private HonorRegister() {
    }

    public static void register(Context context) {
        Log.i("HonorRegister", "vendor push channel not available");
    }
}
