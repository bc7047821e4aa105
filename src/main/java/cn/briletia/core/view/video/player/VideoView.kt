/*
 * Subclass of the player's VideoView that forwards window attach, window detach and
 * window-visibility changes to one optional listener. In each case the base class handles the
 * event first.
 */
package cn.briletia.core.view.video.player

import android.content.Context
import android.util.AttributeSet
import xyz.doikki.videoplayer.player.BaseVideoView

/**
 * DKVideoPlayer's VideoView that also tells a listener when it is attached, detached, shown or hidden.
 */
class VideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : xyz.doikki.videoplayer.player.VideoView(context, attrs, defStyleAttr) {

    private var mOnLifeChangeListener: OnLifeChangeListener? = null

    fun setOnLifeChangeListener(listener: OnLifeChangeListener?) {
        mOnLifeChangeListener = listener
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mOnLifeChangeListener?.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mOnLifeChangeListener?.onDetachedFromWindow()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // Only VISIBLE counts as visible; INVISIBLE and GONE both report false.
        mOnLifeChangeListener?.onIsVisible(visibility == VISIBLE)
    }

    interface OnLifeChangeListener {
        fun onAttachedToWindow()
        fun onDetachedFromWindow()
        fun onIsVisible(isVisible: Boolean)
    }

    /**
     * An empty open subclass, so callers can extend the base state listener under this class's
     * name.
     */
    open class SimpleOnStateChangeListener : BaseVideoView.SimpleOnStateChangeListener()
}
