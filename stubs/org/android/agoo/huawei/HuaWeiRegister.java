/* Stand-in for Umeng push's vendor channel registrar org.android.agoo.huawei.HuaWeiRegister (the *-umengaccs artifacts, not served here).
 * There is no Huawei push service behind it: register only logs. */
package org.android.agoo.huawei;

import android.app.Application;
import android.util.Log;

public final class HuaWeiRegister {
    private HuaWeiRegister() {
    }

    public static void register(Application application) {
        Log.i("HuaWeiRegister", "vendor push channel not available");
    }
}
