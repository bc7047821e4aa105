package cn.briletia.gumpert.advertisment.thirdparty.callback.ad.event.video

import cn.briletia.gumpert.advertisment.thirdparty.callback.ad.event.IAdEventCallback

/**
 * <pre>
 * desc   : 激励视频广告播放回调接口
 * </pre>
 */
interface IRewardAdEventCallback : IAdEventCallback {
    //点击广告
    fun onAdVideoClick()

    //跳过视频
    fun onSkippedVideo()

    //视频播放完毕
    fun onVideoComplete()

    //视频播放异常
    fun onVideoError()

    //达到奖励
    fun onRewardVerify()

}
