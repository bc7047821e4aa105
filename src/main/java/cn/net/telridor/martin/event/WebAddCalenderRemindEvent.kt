package cn.net.telridor.martin.event

import cn.net.telridor.martin.utils.calender.CalenderEvent

import com.jeremyliao.liveeventbus.core.LiveEvent

import java.util.UUID

/** 一个WebPage加入一次提醒 */
class WebAddCalenderRemindEvent(
    val pageTag: UUID,
    val calenderEvent: CalenderEvent
) : LiveEvent
