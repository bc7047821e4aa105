/*
 * Serializable response with a return code and bids, defaulting to 0 and a default-constructed
 * SatelLinkAdGroup.
 */
package cn.briletia.gumpert.advertisment.model.bean

import java.io.Serializable

data class SatelLinkGroupResponse(
        var ret: Int = 0,
        var bids: SatelLinkAdGroup = SatelLinkAdGroup()) : Serializable
