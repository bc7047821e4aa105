/*
 * LiveEventBus event carrying the address of a web page in url.
 */
package cn.net.telridor.martin.event

import com.jeremyliao.liveeventbus.core.LiveEvent

class WebPageOpenEvent(
    val url: String
) : LiveEvent
