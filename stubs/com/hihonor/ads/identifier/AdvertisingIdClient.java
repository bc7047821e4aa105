/* Stand-in for the Honor ads identifier com.hihonor.ads.identifier.AdvertisingIdClient (com.hihonor:ads-identifier, not served here).
 * There is no Honor identifier service on this device, so the id is empty. */
package com.hihonor.ads.identifier;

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
