/*
 * An event carrying a page UUID and ad ID for showing a rewarded video ad.
 */
package cn.briletia.gumpert.advertisment.event

import com.jeremyliao.liveeventbus.core.LiveEvent
import java.util.UUID

class ShowRewardedVideoAdEvent(val pageTag: UUID, val adID: String) : LiveEvent
