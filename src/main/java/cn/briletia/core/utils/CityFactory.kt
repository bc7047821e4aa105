/*
 * Parses a raw comma-separated city resource into WeicheCity objects on a cached thread pool and
 * keeps them in one shared list. Lookups by id or exact name scan that list and return the first
 * match. Lookups can read the list while the background task is still adding to it, so they can
 * miss cities until parsing finishes.
 */
package cn.briletia.core.utils

import android.content.Context

import cn.briletia.core.R
import cn.briletia.gumpert.common.model.WeicheCity

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import java.util.concurrent.Executors

object CityFactory {

    // filled on a background thread while the main thread reads it
    private var mAllCities = CopyOnWriteArrayList<WeicheCity>()

    /**
     * Each call only queues a parse that appends to the same list, so the lock does not cover the
     * parsing, and a repeated call adds every city again.
     */
    @Synchronized
    fun initAllCities(context: Context) {
        Async.cache.execute {
            val inStream = context.resources.openRawResource(R.raw.citylist)
            val data = inStream.bufferedReader().readText()
            try {
                inStream.close()
            } catch (e: Exception) {
            }
            // Each line: id,city,cityPinyin,province,proPinyin,longitude,latitude
            val lines = data.split("\n")
            for (line in lines) {
                val items = line.split(",")
                val id = items[0].toInt()
                val longitude = items[5].toDouble()
                val latitude = items[6].toDouble()
                // Only the id and name go through the constructor; the other fields are set
                // afterwards, with fields 5 and 6 parsed as longitude and latitude.
                val c = WeicheCity(id, items[1], null).apply {
                    cityPinyin = items[2]
                    province = items[3]
                    proPinyin = items[4]
                    this.longitude = longitude
                    this.latitude = latitude
                }
                mAllCities.add(c)
            }
        }
    }

    @Synchronized
    fun getAllCities(): List<WeicheCity>? = mAllCities

    fun getCityById(cityId: Int): WeicheCity? =
        getAllCities()!!.firstOrNull { it.id == cityId }

    fun getCityByName(cityName: String?): WeicheCity? {
        cityName ?: return null

        return getAllCities()!!.firstOrNull { it.city == cityName }
    }

    object Async {
        internal val cache: Executor = Executors.newCachedThreadPool()
    }
}
