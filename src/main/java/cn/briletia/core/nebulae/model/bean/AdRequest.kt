/*
 * Serializable record of one request to a dsp.
 */
package cn.briletia.core.nebulae.model.bean

import java.io.Serializable

/**
 *  dsp Adrequest status bid_id  dsp_position_id
 */
data class AdRequest(var dsp: String,
                     var status: Int,
                     var bid_id: String,
                     var dsp_position_id: Int
) : Serializable
{
    override fun toString(): String {
        return "AdRequest(dsp=$dsp, status=$status, bid_id=$bid_id, dsp_position_id=$dsp_position_id)"
    }
}
