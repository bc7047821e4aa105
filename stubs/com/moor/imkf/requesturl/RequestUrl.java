/* Stand-in for the 7moor customer-service SDK's com.moor.imkf.requesturl.RequestUrl (not served here): which server
 * cluster the SDK talks to. */
package com.moor.imkf.requesturl;

public final class RequestUrl {
    public static final int ALIYUN_REQUEST = 0;
    private static volatile int sRequestBasic = ALIYUN_REQUEST;

    private RequestUrl() {
    }

    public static void setRequestBasic(int basic) {
        sRequestBasic = basic;
    }
}
