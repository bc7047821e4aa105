/*
 * Holds a route's start and end coordinates plus the destination name.
 */
package cn.net.telridor.martin.model.beans

import java.io.Serializable

data class NavObject(
    var fromLng: Double = .0,
    var fromLat: Double = .0,
    var toLng: Double = .0,
    var toLat: Double = .0,
    var toName: String = ""
) :
    Serializable
