/*
 * LiveEvent that carries a single Long value, totalTime, to its receivers.
 */
package cn.briletia.gumpert.common.event

import com.jeremyliao.liveeventbus.core.LiveEvent

class AppForegroundEvent(val totalTime: Long) : LiveEvent
