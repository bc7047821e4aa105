/*
 * LiveEvent that carries a single String id to its receivers.
 */
package cn.briletia.gumpert.common.event

import com.jeremyliao.liveeventbus.core.LiveEvent

class ShowInterEvent(val id: String) : LiveEvent
