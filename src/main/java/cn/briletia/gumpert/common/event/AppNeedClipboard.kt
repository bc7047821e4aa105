package cn.briletia.gumpert.common.event

import com.jeremyliao.liveeventbus.core.LiveEvent

/**
 * 需要读取剪切板内容
 */
class AppNeedClipboard : LiveEvent
