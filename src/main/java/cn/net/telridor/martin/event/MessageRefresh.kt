/*
 * LiveEventBus event with no fields; observers react to its type alone.
 */
package cn.net.telridor.martin.event

import com.jeremyliao.liveeventbus.core.LiveEvent

class MessageRefresh : LiveEvent
