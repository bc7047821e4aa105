/*
 * LiveEventBus event that carries share content for the page identified by pageTag, plus a
 * shareNow flag.
 */
package cn.net.telridor.martin.event

import cn.net.telridor.martin.model.beans.WebShareContent

import com.jeremyliao.liveeventbus.core.LiveEvent

import java.util.UUID

class WebShareContentUpdateEvent(
    val pageTag: UUID,
    val webShareContent: WebShareContent,
    val shareNow: Boolean
) : LiveEvent
