/*
 * Serializable holder for one token string, empty unless set.
 */
package cn.net.telridor.martin.model.beans

import java.io.Serializable

data class ShanYanToken(
    var token: String = ""
) : Serializable
