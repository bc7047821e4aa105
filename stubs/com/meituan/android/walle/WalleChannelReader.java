/* Stand-in for Walle's com.meituan.android.walle.WalleChannelReader (com.meituan.android.walle:library, not served here).
 * Builds here carry no Walle channel block, so there is no channel to read. */
package com.meituan.android.walle;

import android.content.Context;

public final class WalleChannelReader {
    private WalleChannelReader() {
    }

    public static String getChannel(Context context) {
        return null;
    }
}
