/*
 * Serializable data holder for a hot-car entry that also inherits from AdAndArticle.
 */
package cn.net.telridor.martin.model.beans

import java.io.Serializable

data class HotCars(val memo: String,
                   val name: String,
                   val out_url: String,
                   val thumb: String): AdAndArticle(), Serializable {
}
