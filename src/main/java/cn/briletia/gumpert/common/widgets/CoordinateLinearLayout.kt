/*
 * Linear layout that keeps the view-relative coordinates of the latest touch down and touch up for
 * callers through CoordinateView. Both getters build a new Point from the stored fields on each
 * call. A point stays at -999,-999 until its matching event is seen.
 */
package cn.briletia.gumpert.common.widgets

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.LinearLayoutCompat

import cn.briletia.gumpert.common.widgets.cordinate.CoordinateView

/**
 * LinearLayoutCompat that records where the last touch went down and up.
 */
class CoordinateLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr:Int = 0) : LinearLayoutCompat(context, attrs, defStyleAttr), CoordinateView {

    private var lastDownX = -999
    private var lastDownY = -999

    private var lastUpX = -999
    private var lastUpY = -999

    /**
     * The raw action code is matched, so only the first finger's down and the last finger's up are
     * stored. A second finger's press is ignored.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastDownX = event.x.toInt()
                lastDownY = event.y.toInt()
            }
            MotionEvent.ACTION_UP -> {
                lastUpX = event.x.toInt()
                lastUpY = event.y.toInt()
            }
        }
        return super.onTouchEvent(event)
    }

    override fun getDownPoint(): Point {
        return Point(lastDownX, lastDownY)
    }

    override fun getUpPoint(): Point {
        return Point(lastUpX, lastUpY)
    }
}
