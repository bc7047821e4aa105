/*
 * Main-page tab kinds, each tagged with an integer value.
 */
package cn.net.telridor.martin.model.beans

import java.io.Serializable

enum class MainPageTabType(val value: Int) : Serializable {
    HOME(1),
    MINE(2),
    WEB(4);

    companion object {
        /**
         * Any value not matching a tab, such as 3, yields HOME.
         */
        fun getByValue(value: Int): MainPageTabType {
            return when (value) {
                HOME.value -> HOME
                MINE.value -> MINE
                WEB.value -> WEB
                else -> HOME
            }
        }
    }
}
