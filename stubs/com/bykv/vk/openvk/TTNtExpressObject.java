/* Stand-in for the CSJ ad SDK's com.bykv.vk.openvk.TTNtExpressObject (a loaded express ad), which no registry here serves.
 * The stand-in SDK never fills a request, so nothing implements it. */
package com.bykv.vk.openvk;

import android.app.Activity;
import android.view.View;

public interface TTNtExpressObject {
    void setExpressInteractionListener(ExpressNtInteractionListener listener);

    void setDislikeCallback(Activity activity, TTVfDislike.DislikeInteractionCallback callback);

    void setDownloadListener(TTAppDownloadListener listener);

    void setVideoListener(ExpressVideoListener listener);

    void render();

    void destroy();

    View getExpressNtView();

    interface ExpressNtInteractionListener {
        void onClicked(View view, int type);

        void onShow(View view, int type);

        void onRenderSuccess(View view, float width, float height);

        void onRenderFail(View view, String msg, int code);
    }

    interface NtInteractionListener extends ExpressNtInteractionListener {
        void onDismiss();
    }

    interface ExpressVideoListener {
        void onVideoLoad();

        void onVideoError(int errorCode, int extraCode);

        void onVideoStartPlay();

        void onVideoPaused();

        void onVideoContinuePlay();

        void onProgressUpdate(long current, long duration);

        void onVideoComplete();

        void onClickRetry();
    }
}
