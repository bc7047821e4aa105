/* Stand-in for the Umeng share SDK's com.umeng.socialize.ShareAction (share-core, not served here). No share platform is
 * available: share() only logs what would have been shared and where. */
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final ShareContent shareContent = new ShareContent();
    private SHARE_MEDIA platform;

    public ShareAction(Activity activity) {
    }

    public ShareAction withMedia(UMWeb web) {
        shareContent.mMedia = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        shareContent.mMedia = image;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareContent getShareContent() {
        return shareContent;
    }

    public void share() {
        Log.i("ShareAction", "share to " + platform + " not available: " + shareContent.mMedia);
    }
}
