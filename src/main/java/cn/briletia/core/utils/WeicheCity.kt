package cn.briletia.core.utils

import java.io.Serializable

/**
 * A city of the bundled city list (see CityFactory).
 */
class WeicheCity(val id: Int, val city: String, var province: String?) : Serializable {
    var cityPinyin: String? = null
    var proPinyin: String? = null
    var longitude: Double = 0.0
    var latitude: Double = 0.0

    override fun toString(): String = city
}
