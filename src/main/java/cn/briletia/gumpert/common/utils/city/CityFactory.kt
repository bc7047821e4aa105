/*
 * Parses a comma-separated city list from a raw resource into an in-memory list on an IO
 * coroutine, then answers lookups by id or name against copies of that list. initAllCities has to
 * run first; its call returns before parsing starts, so lookups made meanwhile see an empty or
 * partial list.
 */
package cn.briletia.gumpert.common.utils.city

import android.content.Context

import cn.briletia.gumpert.common.R
import cn.briletia.gumpert.common.coroutines.AppScope
import cn.briletia.gumpert.common.model.WeicheCity
import cn.briletia.gumpert.common.utils.readFileContent

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object CityFactory {

    private val mAllCities: ArrayList<WeicheCity> = ArrayList()

    @Synchronized
    fun initAllCities(context: Context) {
        AppScope.launch(Dispatchers.IO) {
            val inStream = context.resources.openRawResource(R.raw.citylist)
            val data = readFileContent(inStream)
            try {
                inStream.close()
            } catch (e: Exception) {

            }
            // Columns per line are id, city, city pinyin, province, province pinyin, longitude and
            // latitude. A line with fewer than seven fields or an unparsable number throws and
            // ends the loop, and cities already added are kept.
            val lines = data.split(Regex("\n")).toTypedArray()
            for (line in lines) {
                val items = line.split(Regex(",")).toTypedArray()
                val id = Integer.parseInt(items[0])
                val longitude = java.lang.Double.parseDouble(items[5])
                val latitude = java.lang.Double.parseDouble(items[6])
                val c = WeicheCity(id, items[1], null)
                c.cityPinyin = items[2]
                c.province = items[3]
                c.proPinyin = items[4]
                c.longitude = longitude
                c.latitude = latitude
                synchronized(this@CityFactory) { mAllCities.add(c) }
            }
        }
    }

    @Synchronized
    fun getAllCities(): List<WeicheCity>? {
        // The copy is made under the lock, so callers can iterate it while loading is still adding
        // entries.
        return ArrayList(mAllCities)
    }

    fun getCityById(cityId: Int): WeicheCity? {
        val allCities = getAllCities()!!
        for (c in allCities) {
            if (c.id == cityId) {
                return c
            }
        }
        return null
    }

    fun getCityByName(cityName: String?): WeicheCity? {
        if (cityName == null) {
            return null
        }
        val allCities = getAllCities()!!
        for (c in allCities) {
            // This is a substring match: "Hangzhou City" finds a stored "Hangzhou". The first
            // match in file order wins.
            if (cityName.contains(c.city)) {
                return c
            }
        }
        return null
    }
}
