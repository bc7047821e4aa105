/* Stand-in for the Umeng share SDK's com.umeng.socialize.ShareContent (share-core, not served here): what a share carries. */
package com.umeng.socialize;

public class ShareContent {
    public Object mMedia;
}
