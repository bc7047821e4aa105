/*
 * A loaded reward video ad that plays over the given activity and reports its playback events
 * through the supplied callback.
 */
package cn.briletia.gumpert.advertisment.thirdparty.ad.video

import android.app.Activity

import cn.briletia.gumpert.advertisment.thirdparty.ad.SdkAd
import cn.briletia.gumpert.advertisment.thirdparty.callback.ad.event.video.IRewardAdEventCallback

interface SdkRewardVideoAd : SdkAd {
    fun show(activity: Activity, callback: IRewardAdEventCallback)
}
