/*
 * An ImageView that keeps the view-local coordinates of the latest touch down and up. Callers read
 * them as Points through the CoordinateView interface. Touch handling is passed on unchanged to
 * the superclass.
 */
package cn.briletia.gumpert.common.widgets

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatImageView

import cn.briletia.gumpert.common.widgets.cordinate.CoordinateView

/**
 * ImageView that records where the last touch went down and up.
 */
open class CoordinateImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr:Int = 0) : AppCompatImageView(context, attrs, defStyleAttr), CoordinateView {

    /**
     * -999 means no touch seen yet; coordinates are view-local, truncated to Int.
     */
    private var lastDownX = -999
    private var lastDownY = -999

    private var lastUpX = -999
    private var lastUpY = -999

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Matches the raw action, so only the first pointer's down and the final up are stored;
        // moves and extra pointers are ignored.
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
        // Recording never consumes the event; click and long-press handling still run in the
        // superclass.
        return super.onTouchEvent(event)
    }

    override fun getDownPoint(): Point {
        // Returns a fresh Point each call, so callers may change it without affecting the view.
        return Point(lastDownX, lastDownY)
    }

    override fun getUpPoint(): Point {
        return Point(lastUpX, lastUpY)
    }
}
