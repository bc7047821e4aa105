/*
 * A RecyclerView that decides for each gesture whether its parent may intercept. Down always
 * blocks the parent. Moves block it only for horizontal drags this list can still scroll. Up or
 * cancel releases it.
 */
package cn.net.telridor.martin.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * 放在 ViewPager2 中的横向 RecyclerView：自己还能横向滑动时，不让父容器拦截横向滑动
 */
class RecyclerViewAtViewPager2 @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    /**
     * Down coordinates; every move is measured from here, not from the previous move.
     */
    private var mStartX = 0f
    private var mStartY = 0f

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                mStartX = ev.x
                mStartY = ev.y
                // Blocks the parent at once so it cannot take the gesture before direction is
                // known.
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = ev.x - mStartX
                val dy = ev.y - mStartY
                if (abs(dx) > abs(dy)) {
                    // A leftward drag (dx < 0) checks scrolling toward the end. Example: dx -30,
                    // dy 10 at the last item gives false, so the parent may take the swipe.
                    parent?.requestDisallowInterceptTouchEvent(canScrollHorizontally(if (dx < 0) 1 else -1))
                } else {
                    // Mostly vertical or diagonal-equal drags release the parent.
                    parent?.requestDisallowInterceptTouchEvent(false)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                parent?.requestDisallowInterceptTouchEvent(false)
            }
        }
        return super.dispatchTouchEvent(ev)
    }
}
