/*
 * Posted when a picker selection sets a new current city.
 */
package cn.briletia.gumpert.locaiton.event

import cn.briletia.gumpert.common.model.WeicheCity
import com.jeremyliao.liveeventbus.core.LiveEvent

class SelectedCityChangedEvent(
    val city: WeicheCity
) : LiveEvent
