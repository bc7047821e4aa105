/* Stand-in for the ShanYan one-key login SDK's com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener (vendor AAR, not served here). */
package com.chuanglan.shanyan_sdk.listener;

public interface GetPhoneInfoListener {
    void getPhoneInfoStatus(int code, String result);
}
