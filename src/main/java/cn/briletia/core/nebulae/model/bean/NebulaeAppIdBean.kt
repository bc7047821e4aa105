/*
 * Serializable response pairing a ret code and message with one NebulaeAppId.
 */
package cn.briletia.core.nebulae.model.bean

import java.io.Serializable

data class NebulaeAppIdBean(var ret: Int, var message: String, var appids: NebulaeAppId) : Serializable {
    /**
     * appids renders through NebulaeAppId.toString, so XLYB does not appear.
     */
    override fun toString(): String {
        return "NebulaeAppIdBean(ret=$ret, message=$message, appids=$appids)"
    }
}
