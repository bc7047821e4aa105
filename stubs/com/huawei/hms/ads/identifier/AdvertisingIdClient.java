/* Stand-in for the HMS ads identifier com.huawei.hms.ads.identifier.AdvertisingIdClient (com.huawei.hms:ads-identifier, not served here).
 * There is no HMS identifier service on this device, so the id is empty. */
package com.huawei.hms.ads.identifier;

import android.content.Context;

public final class AdvertisingIdClient {
    private AdvertisingIdClient() {
    }

    public static Info getAdvertisingIdInfo(Context context) {
        return new Info("");
    }

    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
