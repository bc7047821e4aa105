/*
 * Posted by refreshLocation with the new, non-null device fix.
 */
package cn.briletia.gumpert.locaiton.event

import android.location.Location
import com.jeremyliao.liveeventbus.core.LiveEvent

class LocationChangedEvent(val location: Location) : LiveEvent
