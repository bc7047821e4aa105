/*
 * Serializable response holding a ret code, a message and a list of NebulaeAd bids.
 */
package cn.briletia.core.nebulae.model.bean

import java.io.Serializable

data class NebulaeApiResponse(var ret: Int, var message: String, var bids: ArrayList<NebulaeAd>) : Serializable {
    override fun toString(): String {
        // Labels are not field names: ret 0 with message ok prints "ret  :0,  var ok, var   [...]
        // ".
        return "ret  :${ret},  var ${message}, var   ${bids} "
    }
}
