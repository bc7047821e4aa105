/*
 * A FrameLayout that remembers where the last touch went down and came up, both on screen and
 * relative to itself, and serves these as points through CoordinateView for ad click reporting.
 */
package cn.briletia.core.nebulae.widget

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import cn.briletia.core.nebulae.widget.cordinate.CoordinateView

class CoordinateFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), CoordinateView {
    /**
     * -999 marks a coordinate not yet recorded; getters return it until a matching event arrives.
     */
    private var lastDownX = -999
    private var lastUpX = -999
    private var lastDownY = -999
    private var lastUpY = -999

    private var lastAdDownX = -999
    private var lastAdUpX = -999
    private var lastAdDownY = -999
    private var lastAdUpY = -999
    /**
     * Values are stored before super handles the event, so a click listener fired on ACTION_UP
     * already sees the up point. Fractions are truncated, e.g. 120.8 becomes 120.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastDownX = event.rawX.toInt()
                lastAdDownX = event.x.toInt()
                lastDownY = event.rawY.toInt()
                lastAdDownY = event.y.toInt()
            }
            MotionEvent.ACTION_UP -> {
                lastUpX = event.rawX.toInt()
                lastUpY = event.rawY.toInt()
                lastAdUpX = event.x.toInt()
                lastAdUpY = event.y.toInt()
            }
            else -> {
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * Each getter builds a new Point; these use raw screen values, the Ad variants view-relative
     * ones.
     */
    override val downPoint: Point get() {
        return Point(lastDownX, lastDownY)
    }

    override val upPoint: Point get() {
        return Point(lastUpX, lastUpY)
    }

    override val downAdPoint: Point get() {
        return Point(lastAdDownX, lastAdDownY)
    }

    override val upAdPoint: Point get() {
        return Point(lastAdUpX, lastAdUpY)
    }
}
