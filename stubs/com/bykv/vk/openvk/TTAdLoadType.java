/* Stand-in for the CSJ ad SDK's com.bykv.vk.openvk.TTAdLoadType, which no registry here serves. */
package com.bykv.vk.openvk;

public enum TTAdLoadType {
    LOAD
}
