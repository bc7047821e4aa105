/*
 * Wraps a single theme string in a serializable, immutable data class.
 */
package cn.net.telridor.martin.model.beans

import java.io.Serializable

data class PrimaryTheme(
    val theme: String
) : Serializable
