/*
 * Keeps the app's location state in one object: the last device fix, the city geocoded from it,
 * and the city the app currently uses. init and refreshLocation read a cached fix from the
 * platform location service and reverse-geocode it. Geocoding overwrites both cities and stores
 * the current city's name in shared preferences, and refreshLocation then posts the fix on
 * LiveEventBus. showCityPicker opens a picker showing the geocoded city; picking a known city
 * replaces the current city, stores its name and posts a SelectedCityChangedEvent.
 * refreshCurrentCity rebuilds the current city from the stored name.
 */
package cn.briletia.gumpert.locaiton

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import cn.briletia.gumpert.common.base.BaseApplication.Companion.CONTEXT
import cn.briletia.gumpert.common.model.WeicheCity
import cn.briletia.gumpert.common.utils.Dog
import cn.briletia.gumpert.common.utils.city.CityFactory
import cn.briletia.gumpert.common.utils.ext.sharedpreferences.getSpValue
import cn.briletia.gumpert.common.utils.ext.sharedpreferences.putSpValue
import cn.briletia.gumpert.locaiton.event.LocationChangedEvent
import cn.briletia.gumpert.locaiton.event.SelectedCityChangedEvent
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zaaach.citypicker.CityPicker
import com.zaaach.citypicker.adapter.OnPickListener
import com.zaaach.citypicker.model.City
import com.zaaach.citypicker.model.LocatedCity
import java.util.Locale

/**
 * getLastKnownLocation checks the location permissions itself before it queries the service, so
 * the lint warning is suppressed for the whole object.
 */
@SuppressLint("MissingPermission")
object LocationManager {
    private const val PREFS_CURRENT_CITY = "prefs_current_city"
    /**
     * Null when neither permission is granted, when no provider has a cached fix, or when a named
     * provider lookup throws.
     */
    private var mLatestLocation: Location? = null
    /**
     * Set only by geocoding; a picker selection never changes it, and it is shown in the picker as
     * the located city.
     */
    private var mLocationCity: WeicheCity? = null
    /**
     * Written by geocoding, by a picker selection and by refreshCurrentCity; whichever runs last
     * wins.
     */
    private var mCurrentCity: WeicheCity? = null


    fun init() {
        // Geocoder.getFromLocation is a blocking call, so init waits for the reverse lookup to
        // finish.
        mLatestLocation = getLastKnownLocation()
        getAddress(mLatestLocation)
    }

    fun getLocation(): Location? {
        return mLatestLocation
    }

    fun refreshLocation() {
        mLatestLocation = getLastKnownLocation()
        getAddress(mLatestLocation)
        // Posted only when a fix exists and after geocoding has updated both cities, so listeners
        // see the new city through getCurrentCity.
        mLatestLocation?.let { LiveEventBus.get(LocationChangedEvent::class.java).post(LocationChangedEvent(it)) }
    }

    fun showCityPicker(activity: FragmentActivity) {
        val cityPicker = CityPicker
            .from(activity)
            .enableAnimation(true)
            .setOnPickListener(object : OnPickListener {
                override fun onPick(position: Int, data: City) {
                    // Picker names are matched through CityFactory; an unknown name changes
                    // nothing, neither the field nor the preference.
                    val city = CityFactory.getCityByName(data.name)
                    if (city != null) {
                        // Only the name is stored, so refreshCurrentCity can look the city up
                        // again by name.
                        putSpValue(
                            CONTEXT,
                            PREFS_CURRENT_CITY,
                            city.city
                        )
                        mCurrentCity = city
                        LiveEventBus.get(SelectedCityChangedEvent::class.java).post(SelectedCityChangedEvent(city))

                    }
                }

                override fun onCancel() {

                }

                override fun onLocate() {

                }

            })
        cityPicker.setLocatedCity(
            LocatedCity(
                mLocationCity?.city,
                mLocationCity?.province,
                mLocationCity?.id.toString()
            )
        )
        cityPicker.show()
    }


    fun showCityPicker(fragment: Fragment) {
        val cityPicker = CityPicker
            .from(fragment)
            .enableAnimation(true)
            .setOnPickListener(object : OnPickListener {
                override fun onPick(position: Int, data: City) {
                    val city = CityFactory.getCityByName(data.name)
                    if (city != null) {
                        putSpValue(
                            CONTEXT,
                            PREFS_CURRENT_CITY,
                            city.city
                        )
                        mCurrentCity = city
                        LiveEventBus.get(SelectedCityChangedEvent::class.java).post(SelectedCityChangedEvent(city))
                    }
                }

                override fun onCancel() {

                }

                override fun onLocate() {

                }

            })
        // This overload sets the located entry only when a device fix exists.
        if (mLatestLocation != null) {
            cityPicker.setLocatedCity(
                LocatedCity(
                    mLocationCity?.city,
                    mLocationCity?.province,
                    mLocationCity?.id.toString()
                )
            )
        }
        cityPicker.show()
    }


    fun getCurrentCity(): WeicheCity? {
        // Returns a new WeicheCity built from the current one, or null when no city is set.
        return mCurrentCity?.let { WeicheCity(it) }
    }

    fun refreshCurrentCity() {
        // Uses the default name when nothing is stored; the result is null if CityFactory does not
        // know the name.
        mCurrentCity = CityFactory.getCityByName(
            getSpValue(
                CONTEXT,
                PREFS_CURRENT_CITY,
                "北京"
            )
        )
    }

    private fun getLastKnownLocation(): Location? {
        // Either fine or coarse permission is enough; with neither, the location service is not
        // queried at all.
        if (ContextCompat.checkSelfPermission(
                CONTEXT,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                CONTEXT,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return null
        }
        val locationManager: android.location.LocationManager =
            CONTEXT.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager

        val providers = locationManager.allProviders
        var bestLocation: Location? = null
        // Keeps the cached fix with the smallest accuracy radius: a 12 m fix replaces a 35 m one.
        // Providers with no cached fix are skipped.
        for (provider in providers) {
            val location = locationManager.getLastKnownLocation(provider) ?: continue
            if (bestLocation == null || location.accuracy < bestLocation.accuracy) {
                bestLocation = location
            }
        }
        val passiveLocation: Location?
        val gpsLocation: Location?
        val networkLocation: Location?
        try {
            passiveLocation = locationManager.getLastKnownLocation(android.location.LocationManager.PASSIVE_PROVIDER)
            gpsLocation = locationManager.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER)
            networkLocation = locationManager.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER)
        } catch (e: Exception) {
            e.printStackTrace()
            return null

        }
        // Passive, then GPS, then network fixes win over the most accurate provider
        return passiveLocation ?: gpsLocation ?: networkLocation ?: bestLocation
    }

    private fun getAddress(location: Location?): List<Address>? {
        var addList: List<Address>? = null
        try {
            if (location != null) {
                val gc = Geocoder(CONTEXT, Locale.getDefault())
                // Asks for at most one address; only its locality is used below.
                addList = gc.getFromLocation(location.latitude, location.longitude, 1)
            }
            if (addList != null && addList.isNotEmpty()) {
                // Both fields come from the same locality, so a successful lookup replaces a city
                // the user picked earlier.
                mCurrentCity = CityFactory.getCityByName(if(addList.isNotEmpty()) addList[0].locality else "北京")
                mLocationCity = CityFactory.getCityByName(if(addList.isNotEmpty()) addList[0].locality else "北京")
                // Overwrites the stored name, so a later refreshCurrentCity returns the geocoded
                // city rather than an earlier pick.
                putSpValue(
                    CONTEXT,
                    PREFS_CURRENT_CITY,
                    mCurrentCity?.city
                )
            }
        } catch (e: Exception) {
            // Lookup failures, such as an IOException from the Geocoder, are logged and the method
            // returns whatever addList held, possibly null.
            e.printStackTrace()
            Dog.e(e.toString())
        }

        return addList

    }

}
