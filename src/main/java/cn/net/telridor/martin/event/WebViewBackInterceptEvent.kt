/*
 * LiveEventBus event naming a page by UUID with two back-navigation flags.
 */
package cn.net.telridor.martin.event

import com.jeremyliao.liveeventbus.core.LiveEvent

import java.util.UUID

class WebViewBackInterceptEvent(
    val pageTag: UUID,
    val needIntercept: Boolean,
    val goBackNow: Boolean
) : LiveEvent
