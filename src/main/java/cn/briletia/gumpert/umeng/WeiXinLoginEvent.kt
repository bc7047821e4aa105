package cn.briletia.gumpert.umeng

import com.jeremyliao.liveeventbus.core.LiveEvent

/**
 * 微信授权登录的回调结果，errcode 为 0 表示用户同意授权
 */
class WeiXinLoginEvent(val state: String, val code: String, val errcode: Int) : LiveEvent
