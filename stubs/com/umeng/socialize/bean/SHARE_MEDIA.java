/* Stand-in for the Umeng share SDK's com.umeng.socialize.bean.SHARE_MEDIA (share-core, not served here). */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
