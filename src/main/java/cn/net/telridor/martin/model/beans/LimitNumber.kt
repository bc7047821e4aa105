/*
 * Serializable data holder carrying a display number kept as a string.
 */
package cn.net.telridor.martin.model.beans

import java.io.Serializable

data class LimitNumber(val display_num: String) : Serializable {
}
