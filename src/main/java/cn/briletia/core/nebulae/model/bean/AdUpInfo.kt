/*
 * Serializable wrapper holding one Statistics object; toString and equality delegate to it.
 */
package cn.briletia.core.nebulae.model.bean

import java.io.Serializable

data class AdUpInfo(var statistics: Statistics) : Serializable {
    override fun toString(): String {
        return "AdUpInfo(statistics=$statistics)"
    }
}
