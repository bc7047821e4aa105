/* Stand-in for the CSJ ad SDK's com.bykv.vk.openvk.TTVfConstant, which no registry here serves. */
package com.bykv.vk.openvk;

public final class TTVfConstant {
    private TTVfConstant() {
    }

    public enum RitScenes {
        CUSTOMIZE_SCENES
    }
}
