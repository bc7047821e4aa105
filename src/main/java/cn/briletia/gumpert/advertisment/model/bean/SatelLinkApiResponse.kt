/*
 * Serializable response holding a return code, a message and the SatelLinkAdGroup bids, all
 * required.
 */
package cn.briletia.gumpert.advertisment.model.bean

import java.io.Serializable

data class SatelLinkApiResponse(
        var ret: Int,
        var message: String,
        var bids: SatelLinkAdGroup) : Serializable
