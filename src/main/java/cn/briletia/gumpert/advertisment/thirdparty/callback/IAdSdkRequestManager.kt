package cn.briletia.gumpert.advertisment.thirdparty.callback

/**
 * <pre>
 * desc   : 广告sdk的请求manager接口
 * </pre>
 */
interface IAdSdkRequestManager
