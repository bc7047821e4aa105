package cn.briletia.core.nebulae.widget.cordinate

import android.graphics.Point

/**
 * 广告坐标View
 */
interface CoordinateView {

    fun getDownPoint(): Point

    fun getUpPoint(): Point

    fun getDownAdPoint():Point

    fun getUpAdPoint():Point
}
