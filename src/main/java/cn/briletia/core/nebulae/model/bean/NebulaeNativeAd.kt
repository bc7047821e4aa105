/*
 * Pairs an untyped ad object with its provider type and an optional Tracker.
 */
package cn.briletia.core.nebulae.model.bean

import java.io.Serializable

data class NebulaeNativeAd(
    var advertising: Any,
    var adProviderType: String,
    var tracker: Tracker? = null
) : Serializable
