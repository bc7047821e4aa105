/*
 * LiveEventBus event that carries the UserInfo of the logged-in user.
 */
package cn.net.telridor.martin.event

import cn.net.telridor.martin.model.beans.UserInfo

import com.jeremyliao.liveeventbus.core.LiveEvent

class UserLoginEvent(
    val user: UserInfo
) : LiveEvent
