/*
 * Serializable ad slot settings that carry a list of Tracker entries.
 */
package cn.briletia.core.nebulae.model.bean

import java.io.Serializable

/**
 * Every property has a default, so an empty instance can be built, and data-class equality
 * compares all eight values, including the tracker list contents.
 */
data class AdConfig(       var sdk: String = "",
                           var code: String = "",
                           var position: String = "",
                           var weight: Int = 0,
                           var cancel_shake: Int = 0,
                           var dsp_position_id: Int = 0,
                           var number: Int = 0,
                           var trackers: ArrayList<Tracker> = arrayListOf()
) : Serializable
{
    // Prints properties in declaration order, and trackers uses ArrayList's own element-by-element
    // rendering.
    override fun toString(): String {
        return "AdConfig(sdk=$sdk, code=$code, position=$position, weight=$weight, cancel_shake=$cancel_shake, dsp_position_id=$dsp_position_id, number=$number, trackers=$trackers)"
    }
}
