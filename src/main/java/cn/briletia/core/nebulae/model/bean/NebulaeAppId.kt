/*
 * Serializable set of four strings that default to empty.
 */
package cn.briletia.core.nebulae.model.bean

import java.io.Serializable

/**
 * Plain class, not data, so equality is by identity.
 */
class NebulaeAppId(
                    var XLYB: String = "",
                    var GDT: String = "",
                    var CSJ: String = "",
                    var KS: String = ""
): Serializable {
    /**
     * XLYB is left out, so it never appears in this string or in any log built from it.
     */
    override fun toString(): String {
        return "GDT=${GDT}   CSJ=${CSJ}  KS=${KS} "
    }
}
