/*
 * Records tap points for whoever reads them through CoordinateView. On down and up it stores the
 * raw screen position and the position within the view, truncated to whole pixels. It then hands
 * the event to ImageView as usual. Each point stays at (-999, -999) until a touch sets it.
 */
package cn.briletia.core.nebulae.widget

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import cn.briletia.core.nebulae.widget.cordinate.CoordinateView

/**
 * ImageView that remembers where the last tap went down and up, on screen and in the view.
 */
class CoordinateImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatImageView(context, attrs, defStyleAttr), CoordinateView {

    override var downPoint = Point(-999, -999)
        private set
    override var upPoint = Point(-999, -999)
        private set
    override var downAdPoint = Point(-999, -999)
        private set
    override var upAdPoint = Point(-999, -999)
        private set

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // action is compared whole, so MOVE and CANCEL leave the points unchanged.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downPoint = Point(event.rawX.toInt(), event.rawY.toInt())
                downAdPoint = Point(event.x.toInt(), event.y.toInt())
            }
            MotionEvent.ACTION_UP -> {
                upPoint = Point(event.rawX.toInt(), event.rawY.toInt())
                upAdPoint = Point(event.x.toInt(), event.y.toInt())
            }
        }
        // An UP arrives only if super returns true for the DOWN, which depends on the view being
        // clickable.
        return super.onTouchEvent(event)
    }
}
