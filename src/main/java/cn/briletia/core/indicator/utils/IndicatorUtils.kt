/*
 * Converts dp to pixels with the system display density and gives slider centre coordinates
 * measured from half the largest diameter.
 */
package cn.briletia.core.indicator.utils

import android.content.res.Resources

import cn.briletia.core.indicator.option.IndicatorOptions

object IndicatorUtils {

    @JvmStatic
    fun dp2px(dpValue: Float): Int {
        val scale = Resources.getSystem().displayMetrics.density
        // Adding 0.5 before truncation rounds to nearest: 10dp at density 2.75 gives 28.
        return (dpValue * scale + 0.5f).toInt()
    }

    fun getCoordinateX(indicatorOptions: IndicatorOptions, maxDiameter: Float, index: Int): Float {
        val normalIndicatorWidth = indicatorOptions.normalSliderWidth
        val distance = normalIndicatorWidth + indicatorOptions.sliderGap
        return maxDiameter / 2 + distance * index
    }

    fun getCoordinateY(maxDiameter: Float): Float {
        return maxDiameter / 2
    }

}
