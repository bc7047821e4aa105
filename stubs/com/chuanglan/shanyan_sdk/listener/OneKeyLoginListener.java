/* Stand-in for the ShanYan one-key login SDK's com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener (vendor AAR, not served here). */
package com.chuanglan.shanyan_sdk.listener;

public interface OneKeyLoginListener {
    void getOneKeyLoginStatus(int code, String result);
}
