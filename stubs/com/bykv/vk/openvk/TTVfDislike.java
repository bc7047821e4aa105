/* Stand-in for the CSJ ad SDK's com.bykv.vk.openvk.TTVfDislike, which no registry here serves. */
package com.bykv.vk.openvk;

public interface TTVfDislike {
    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}
