/*
 * Requires implementers to expose four Point values: down and up points, each with a plain and an
 * ad variant.
 */
package cn.briletia.core.nebulae.widget.cordinate

import android.graphics.Point

/**
 * 广告坐标View
 */
interface CoordinateView {

    val downPoint: Point

    val upPoint: Point

    val downAdPoint: Point

    val upAdPoint: Point
}
