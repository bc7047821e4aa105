/* Stand-in for the CSJ ad SDK's com.bykv.vk.openvk.TTFullVideoObject (a loaded full-screen video ad), which no registry
 * here serves. The stand-in SDK never fills a request, so nothing implements it. */
package com.bykv.vk.openvk;

import android.app.Activity;

public interface TTFullVideoObject {
    void setFullScreenVideoAdInteractionListener(FullVideoVsInteractionListener listener);

    void setDownloadListener(TTAppDownloadListener listener);

    void showFullVideoVs(Activity activity);

    void showFullVideoVs(Activity activity, TTVfConstant.RitScenes scenes, String customScene);

    interface FullVideoVsInteractionListener {
        void onShow();

        void onSkippedVideo();

        void onVideoBarClick();

        void onVideoComplete();

        void onClose();
    }
}
