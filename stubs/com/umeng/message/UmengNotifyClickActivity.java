/* Stand-in for the Umeng push SDK's com.umeng.message.UmengNotifyClickActivity, which no registry here serves: the
 * activity a vendor push channel opens when a notification is tapped. The stand-in reads the message's custom pairs from
 * the starting intent's string extras and hands them to onMessage. */
package com.umeng.message;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.message.entity.UMessage;

public class UmengNotifyClickActivity extends Activity {
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UMessage msg = new UMessage();
        Bundle extras = getIntent() == null ? null : getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String) msg.extra.put(key, (String) value);
            }
        }
        onMessage(msg);
    }

    public void onMessage(UMessage msg) {
    }
}
