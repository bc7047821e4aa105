package cn.briletia.gumpert.umeng

/**
 * 微信授权结果：authCode 为授权码，message 为给用户的提示
 */
data class WxLoginResult(val authCode: String, val message: String)
