/*
 * Serializable city record whose identity is its id alone, so two cities with the same id but
 * different names or coordinates are equal.
 */
package cn.briletia.gumpert.common.model

import java.io.Serializable

class WeicheCity(
    val id: Int,
    val city: String,
    var cityPinyin: String?,
    var province: String?,//省份
    var proPinyin: String?,//省份拼音
    var latitude: Double,//纬度
    var longitude: Double,//经线
) : Serializable {

    /**
     * A null city becomes an empty name, and the chain leaves both pinyin fields null and both
     * coordinates at 0.0.
     */
    constructor(id: Int, city: String? = null) : this(id, city ?: "", null)

    constructor(id: Int, city: String, province: String?) : this(id, city, null, province, null, 0.0, 0.0)

    constructor(c: WeicheCity) : this(
        c.id,
        c.city,
        c.cityPinyin,
        c.province,
        c.proPinyin,
        c.latitude,
        c.longitude
    )

    override fun toString(): String {
        return city
    }

    override fun equals(other: Any?): Boolean {
        return other != null && (other is WeicheCity) && other.id == this.id
    }

    override fun hashCode(): Int {
        // Hashes the id alone, as equals compares the id alone.
        return id
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
