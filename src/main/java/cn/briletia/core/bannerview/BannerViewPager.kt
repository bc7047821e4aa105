/*
 * Hosts a ViewPager2 that fills this RelativeLayout and paints a row of page dots over it.
 * Settings go through chained setters. create() then hands the adapter to the pager, and
 * refreshData() loads the list. setCanLoop must come before create(), because create() copies the
 * flag into the adapter once. On each page change the pager position is mapped to a list index in
 * mCurrentPage, and dispatchDraw highlights that dot. Auto-play is one Runnable posted on this
 * view, and startLoop removes any pending copy before posting it again.
 */
package cn.briletia.core.bannerview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.viewpager2.widget.ViewPager2
import cn.briletia.core.indicator.enums.IndicatorSlideMode
import cn.briletia.core.indicator.enums.IndicatorStyle
import cn.briletia.core.indicator.option.IndicatorOptions
import cn.briletia.core.indicator.utils.IndicatorUtils

/**
 * Paged banner over ViewPager2 that can loop, turn pages by itself, and draws a page indicator at the bottom.
 */
class BannerViewPager<T> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private val mViewPager = ViewPager2(context)
    private var mAdapter: BaseBannerAdapter<T>? = null
    private var isCanLoop = false
    private var isAutoPlay = false
    private var mInterval = 3000
    private var mIndicatorGravity = GRAVITY_CENTER
    private var mIndicatorStyle = IndicatorStyle.CIRCLE
    private var mSlideMode = IndicatorSlideMode.NORMAL
    private var mSliderRadius = IndicatorUtils.dp2px(3f)
    private val mIndicatorMargin = IntArray(4)
    private val mIndicatorOptions = IndicatorOptions()
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mCurrentPage = 0

    /**
     * Moves one page forward every mInterval ms while the list has more than one entry. Past the
     * last item it jumps to 0, which outside loop mode means going from the last page back to the
     * first. It reposts itself even with one page, so auto-play resumes on its own once the data
     * grows.
     */
    private val mAutoPlayTask = object : Runnable {
        override fun run() {
            val adapter = mAdapter ?: return
            if (adapter.getListSize() > 1) {
                val next = mViewPager.currentItem + 1
                mViewPager.currentItem = if (next < adapter.itemCount) next else 0
            }
            postDelayed(this, mInterval.toLong())
        }
    }

    init {
        setWillNotDraw(false)
        addView(mViewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        mViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // In loop mode the pager position can be near Int.MAX_VALUE / 2; getRealPosition
                // folds it into a list index, and before an adapter is set the index is 0.
                mCurrentPage = mAdapter?.getRealPosition(position) ?: 0
                invalidate()
            }

            // SETTLING is ignored, so a page change made in code, such as one made by the
            // auto-play task, restarts the wait only when it reaches IDLE.
            override fun onPageScrollStateChanged(state: Int) {
                // the user's swipe restarts the wait for the next page
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) stopLoop() else if (state == ViewPager2.SCROLL_STATE_IDLE) startLoop()
            }
        })
    }

    fun setCanLoop(canLoop: Boolean): BannerViewPager<T> = apply { isCanLoop = canLoop }

    fun setAutoPlay(autoPlay: Boolean): BannerViewPager<T> = apply { isAutoPlay = autoPlay }

    /** ms between pages */
    fun setInterval(interval: Int): BannerViewPager<T> = apply { mInterval = interval }

    /** 0 center, 2 start, 4 end */
    fun setIndicatorGravity(gravity: Int): BannerViewPager<T> = apply { mIndicatorGravity = gravity }

    /** px */
    fun setIndicatorSliderRadius(radius: Int): BannerViewPager<T> = apply { mSliderRadius = radius }

    /** IndicatorStyle */
    fun setIndicatorStyle(style: Int): BannerViewPager<T> = apply { mIndicatorStyle = style }

    /** IndicatorSlideMode; SCALE draws the current page's slider larger */
    fun setIndicatorSlideMode(slideMode: Int): BannerViewPager<T> = apply { mSlideMode = slideMode }

    /** px */
    fun setIndicatorMargin(left: Int, top: Int, right: Int, bottom: Int): BannerViewPager<T> = apply {
        mIndicatorMargin[0] = left
        mIndicatorMargin[1] = top
        mIndicatorMargin[2] = right
        mIndicatorMargin[3] = bottom
    }

    fun setAdapter(adapter: BaseBannerAdapter<T>): BannerViewPager<T> = apply { mAdapter = adapter }

    /**
     * Must follow setAdapter, or requireNotNull throws IllegalArgumentException; setCanLoop called
     * after this no longer reaches the adapter.
     */
    fun create(): BannerViewPager<T> = apply {
        val adapter = requireNotNull(mAdapter) { "setAdapter before create" }
        adapter.isCanLoop = isCanLoop
        mViewPager.adapter = adapter
    }

    /**
     * Does nothing before setAdapter. Auto-play pauses while the data is swapped, the indicator
     * goes back to the first dot, and the pager jumps without animation.
     */
    fun refreshData(list: List<T>) {
        val adapter = mAdapter ?: return
        stopLoop()
        adapter.setData(list)
        mCurrentPage = 0
        // in loop mode start in the middle, on a first page, so the user can swipe either way
        mViewPager.setCurrentItem(if (adapter.itemCount == Int.MAX_VALUE) Int.MAX_VALUE / 2 - (Int.MAX_VALUE / 2) % list.size else 0, false)
        invalidate()
        startLoop()
    }

    /**
     * Posts only while auto-play is on and the view is attached; onAttachedToWindow calls this
     * again, so a banner set up before attach still starts.
     */
    private fun startLoop() {
        stopLoop()
        if (isAutoPlay && isAttachedToWindow) {
            postDelayed(mAutoPlayTask, mInterval.toLong())
        }
    }

    private fun stopLoop() {
        removeCallbacks(mAutoPlayTask)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startLoop()
    }

    override fun onDetachedFromWindow() {
        stopLoop()
        super.onDetachedFromWindow()
    }

    /**
     * Draws after super.dispatchDraw so the dots sit over the pages. Dot width and gap both equal
     * the diameter: with radius 3 px and 4 pages, the diameter is 6 and the row width is 6*4 + 6*3
     * = 42, and GRAVITY_CENTER starts the row at (width - 42) / 2.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        val pageSize = mAdapter?.getListSize() ?: 0
        if (pageSize <= 1) return
        val diameter = mSliderRadius * 2f
        mIndicatorOptions.normalSliderWidth = diameter
        mIndicatorOptions.sliderGap = diameter
        val indicatorWidth = diameter * pageSize + mIndicatorOptions.sliderGap * (pageSize - 1)
        val left = when (mIndicatorGravity) {
            GRAVITY_START -> mIndicatorMargin[0].toFloat()
            GRAVITY_END -> width - mIndicatorMargin[2] - indicatorWidth
            else -> (width - indicatorWidth) / 2
        }
        val centerY = height - mIndicatorMargin[3] - diameter - IndicatorUtils.getCoordinateY(diameter)
        for (i in 0 until pageSize) {
            val checked = i == mCurrentPage
            mPaint.color = if (checked) Color.WHITE else NORMAL_COLOR
            // SCALE enlarges only the current dot by 1.3, so radius 3 becomes 3.9; the row width
            // still uses the unscaled diameter.
            val radius = if (checked && mSlideMode == IndicatorSlideMode.SCALE) mSliderRadius * 1.3f else mSliderRadius.toFloat()
            val centerX = left + IndicatorUtils.getCoordinateX(mIndicatorOptions, diameter, i)
            if (mIndicatorStyle == IndicatorStyle.CIRCLE) {
                canvas.drawCircle(centerX, centerY, radius, mPaint)
            } else {
                // Any style other than CIRCLE draws a rounded bar 2 * radius wide and radius tall,
                // with corner radius radius / 2.
                canvas.drawRoundRect(RectF(centerX - radius, centerY - radius / 2, centerX + radius, centerY + radius / 2), radius / 2, radius / 2, mPaint)
            }
        }
    }

    private companion object {
        const val GRAVITY_CENTER = 0
        const val GRAVITY_START = 2
        const val GRAVITY_END = 4
        const val NORMAL_COLOR = 0x88FFFFFF.toInt()
    }
}
