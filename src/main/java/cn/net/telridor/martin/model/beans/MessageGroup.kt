/*
 * Holds messages alongside a separately stored unread count, which the code never derives from the
 * list.
 */
package cn.net.telridor.martin.model.beans

import java.io.Serializable

data class MessageGroup(var unreadNo: Int = 0, var messages: ArrayList<Message> = ArrayList<Message>()) : Serializable
