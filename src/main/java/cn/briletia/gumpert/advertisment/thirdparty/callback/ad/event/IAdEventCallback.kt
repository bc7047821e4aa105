package cn.briletia.gumpert.advertisment.thirdparty.callback.ad.event

/**
 * <pre>
 * desc   : 广告播放回调接口
 * </pre>
 */
interface IAdEventCallback {
    //广告展示
    fun onAdShow()

    //广告关闭
    fun onAdClose()
}
