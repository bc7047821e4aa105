/*
 * LiveEvent that holds no data, so only its type tells it apart from other events.
 */
package cn.briletia.gumpert.common.event

import com.jeremyliao.liveeventbus.core.LiveEvent

class AppBackgroundEvent : LiveEvent
