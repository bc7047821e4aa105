/*
 * Clips the inherited touch-recording ImageView to a rounded rectangle on every draw.
 */
package cn.net.telridor.martin.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import cn.briletia.gumpert.common.widgets.CoordinateImageView

/**
 * 圆角 ImageView，记录最近一次按下和抬起的位置
 */
class RoundCoordinateImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CoordinateImageView(context, attrs, defStyleAttr) {

    /**
     * A 4 dp radius converted to pixels; at density 3 it is 12 px.
     */
    private val mRadius = 4 * resources.displayMetrics.density
    private val mClipPath = Path()
    private val mRect = RectF()

    override fun onDraw(canvas: Canvas) {
        // Rebuilt each draw from the current width and height, so size changes need no extra
        // handling.
        mClipPath.reset()
        mRect.set(0f, 0f, width.toFloat(), height.toFloat())
        mClipPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW)
        // save and restore limit the clip to this view's own drawing.
        canvas.save()
        canvas.clipPath(mClipPath)
        super.onDraw(canvas)
        canvas.restore()
    }
}
