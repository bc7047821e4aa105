package cn.briletia.gumpert.advertisment.thirdparty.callback.ad.load

/**
 * <pre>
 * desc   : 广告加载回调接口
 * </pre>
 */
interface IAdLoadCallback {
    fun onSdkStateError(code: Int, msg: String)
}
