/* Stand-in for the Umeng share SDK's com.umeng.socialize.PlatformConfig (share-core, not served here): keeps the WeChat
 * app id for WXCallbackActivity. There is no share platform to hand the secret or the FileProvider authority to. */
package com.umeng.socialize;

public final class PlatformConfig {
    private static volatile String sWeixinAppId;

    private PlatformConfig() {
    }

    public static void setWeixin(String appId, String appSecret) {
        sWeixinAppId = appId;
    }

    public static void setWXFileProvider(String authority) {
    }

    public static String getWeixinAppId() {
        return sWeixinAppId;
    }
}
