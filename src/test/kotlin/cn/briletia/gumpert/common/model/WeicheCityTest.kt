/*
 * Checks that a WeicheCity made from an id alone has an empty city, and that two cities with one
 * id count as one in a hash set.
 */
package cn.briletia.gumpert.common.model

import org.junit.Assert.assertEquals
import org.junit.Test

class WeicheCityTest {

    @Test
    fun aCityOfIdAloneIsMadeAndCitiesOfOneIdHashAlike() {
        assertEquals("", WeicheCity(1).city)
        val listed = WeicheCity(1, "北京", "beijing", "北京", "beijing", 39.9, 116.4)
        assertEquals(1, hashSetOf(listed, WeicheCity(1, "北京", "北京")).size)
    }
}
