/*
 * Implemented by layouts that record coordinates from their own touch events.
 */
package cn.briletia.gumpert.common.widgets.cordinate

import android.graphics.Point

/**
 * 获取视图最近一次按下和抬起的位置.
 */
interface CoordinateView {

    fun getDownPoint(): Point

    fun getUpPoint(): Point
}
