/* Stand-in for the 7moor customer-service SDK's com.m7.imkfsdk.KfStartHelper (7moor_visitorIm_sdk, not served here).
 * There is no customer-service server: starting a chat tells the user it is unavailable. */
package com.m7.imkfsdk;

import android.app.Activity;
import android.widget.Toast;

public class KfStartHelper {
    private final Activity activity;

    public KfStartHelper(Activity activity) {
        this.activity = activity;
    }

    public void initSdkChat(String accessId, String userName, String userId) {
        Toast.makeText(activity, "在线客服暂不可用", Toast.LENGTH_SHORT).show();
    }
}
