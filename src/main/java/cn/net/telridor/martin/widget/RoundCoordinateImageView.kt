package cn.net.telridor.martin.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Point
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import cn.briletia.gumpert.common.widgets.cordinate.CoordinateView

/**
 * 圆角 ImageView，记录最近一次按下和抬起的位置
 */
class RoundCoordinateImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr), CoordinateView {

    private val mRadius = 4 * resources.displayMetrics.density
    private val mClipPath = Path()
    private val mRect = RectF()

    private var lastDownX = -999
    private var lastDownY = -999

    private var lastUpX = -999
    private var lastUpY = -999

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

    override fun onDraw(canvas: Canvas) {
        mClipPath.reset()
        mRect.set(0f, 0f, width.toFloat(), height.toFloat())
        mClipPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(mClipPath)
        super.onDraw(canvas)
        canvas.restore()
    }

    override fun getDownPoint(): Point {
        return Point(lastDownX, lastDownY)
    }

    override fun getUpPoint(): Point {
        return Point(lastUpX, lastUpY)
    }
}
