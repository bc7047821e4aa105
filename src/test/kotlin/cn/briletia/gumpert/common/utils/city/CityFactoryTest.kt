/*
 * Loads the raw city list through CityFactory and checks lookups by id and by a name that contains
 * a city's name. A missing or null name must give null.
 */
package cn.briletia.gumpert.common.utils.city

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CityFactoryTest {

    /** Loads the list once (the app may have loaded it already) and waits until the IO load has finished. */
    private fun loadCities() {
        // initAllCities runs only when the list is empty; getAllCities is expected to be non-null.
        if (CityFactory.getAllCities()!!.isEmpty()) CityFactory.initAllCities(RuntimeEnvironment.getApplication())
        var size = -1
        val deadline = System.currentTimeMillis() + 5000
        // Stops once the size is positive and unchanged between two reads 100 ms apart, or after 5
        // s. The main looper is idled each round so posted work finishes.
        while ((size <= 0 || size != CityFactory.getAllCities()!!.size) && System.currentTimeMillis() < deadline) {
            size = CityFactory.getAllCities()!!.size
            Thread.sleep(100)
            ShadowLooper.idleMainLooper()
        }
    }

    @Test
    fun findsCitiesOfTheRawListByIdAndByContainedName() {
        loadCities()
        val beijing = CityFactory.getCityById(1)!!
        assertEquals("北京", beijing.city)
        assertEquals(116.4, beijing.longitude, 0.1)
        assertEquals(39.9, beijing.latitude, 0.1)
        // A query that adds characters to a city's name still finds city 1.
        assertEquals(1, CityFactory.getCityByName("北京市")!!.id)
        assertNull(CityFactory.getCityByName("Atlantis"))
        assertNull(CityFactory.getCityByName(null))
    }
}
