/*
 * Marker type with no members, extended by SDK ad types such as SdkRewardVideoAd.
 */
package cn.briletia.gumpert.advertisment.thirdparty.ad

interface SdkAd
