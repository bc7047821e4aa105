/*
 * LiveEventBus event whose only payload is a UUID page tag.
 */
package cn.briletia.gumpert.locaiton.event

import com.jeremyliao.liveeventbus.core.LiveEvent
import java.util.UUID

class RequestLocationEvent(val pageTag: UUID) : LiveEvent
