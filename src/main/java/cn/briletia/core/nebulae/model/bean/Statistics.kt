/*
 * Serializable record of a request id, its fill flag, optional winner, winning bid ids and
 * AdRequest list.
 */
package cn.briletia.core.nebulae.model.bean

import java.io.Serializable
import java.util.ArrayList

data class Statistics(
    var req_id: String,
    var is_fill: Int,
    var winner: String?,
    var winner_bid_ids: List<String>,
    var request: ArrayList<AdRequest>?
) : Serializable
