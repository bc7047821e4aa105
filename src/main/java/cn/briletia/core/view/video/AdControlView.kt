/*
 * Overlay control component for a video ad player that turns player callbacks into on-screen state
 * and turns taps into listener callbacks. The player hands over its ControlWrapper through attach,
 * then pushes setProgress and onPlayStateChanged. The view turns these into the skip countdown
 * text, the play or pause icon, and progress reports in seconds. The completed flag from the last
 * play state decides what a skip tap reports. Mute taps flip the mute state through the wrapper,
 * and the new state is passed on to the volume listener.
 */
package cn.briletia.core.view.video

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.briletia.core.R
import xyz.doikki.videoplayer.controller.ControlWrapper
import xyz.doikki.videoplayer.controller.IControlComponent
import xyz.doikki.videoplayer.player.BaseVideoView

/**
 * Controls over a video ad: a skip button with the seconds left, a details button, play/pause, mute and the "广告" tip.
 * A tap anywhere else counts as a click on the ad. Progress is reported in whole seconds.
 */
class AdControlView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), IControlComponent {

    /**
     * Null until attach runs; play and mute taps do nothing before then.
     */
    private var mControlWrapper: ControlWrapper? = null
    private var mListener: AdControlListener? = null
    private var mProgressListener: AdControlProgressListener? = null
    private var mVolumeListener: AdControlVolumeListener? = null
    private val mSkip: TextView
    private val mDetail: TextView
    private val mPlay: ImageView
    private val mVolume: ImageView
    private val mTip: TextView
    /**
     * True only while the last reported play state is playback completed.
     */
    private var mCompleted = false

    /** Seconds, from the last progress: the player reads 0 once playback has completed. */
    private var mDurationSecond = 0

    init {
        // attachToRoot is true, so the layout's views become children of this FrameLayout and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.core_layout_ad_control_view, this, true)
        mSkip = findViewById(R.id.core_ad_skip)
        mDetail = findViewById(R.id.core_ad_detail)
        mPlay = findViewById(R.id.core_ad_play)
        mVolume = findViewById(R.id.core_ad_volume)
        mTip = findViewById(R.id.core_ad_tip)
        // Taps that no child button consumes reach this root listener and count as ad clicks, the
        // same as the detail button.
        setOnClickListener { mListener?.onAdClick() }
        mDetail.setOnClickListener { mListener?.onAdClick() }
        // Reports 1 when the last play state was completed, otherwise 0.
        mSkip.setOnClickListener { mListener?.onSkipAd(if (mCompleted) 1 else 0) }
        mPlay.setOnClickListener { togglePlay() }
        mVolume.setOnClickListener {
            val wrapper = mControlWrapper ?: return@setOnClickListener
            // Flips mute in the player; the icon and the listener then read the state back from
            // the wrapper after the flip.
            wrapper.isMute = !wrapper.isMute
            mVolume.setImageResource(
                if (wrapper.isMute) android.R.drawable.ic_lock_silent_mode else android.R.drawable.ic_lock_silent_mode_off
            )
            mVolumeListener?.onVolumeStateChange(wrapper.isMute)
        }
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE; the setters below follow the same pattern for their
     * own child views.
     */
    fun setSkipState(visibility: Int) {
        mSkip.visibility = visibility
    }

    fun setDetailState(visibility: Int) {
        mDetail.visibility = visibility
    }

    fun setPlayState(visibility: Int) {
        mPlay.visibility = visibility
    }

    fun setTipState(visibility: Int) {
        mTip.visibility = visibility
    }

    fun togglePlay() {
        mControlWrapper?.togglePlay()
    }

    fun setListener(listener: AdControlListener?) {
        mListener = listener
    }

    fun setProgressListener(listener: AdControlProgressListener?) {
        mProgressListener = listener
    }

    fun setVolumeListener(listener: AdControlVolumeListener?) {
        mVolumeListener = listener
    }

    override fun attach(controlWrapper: ControlWrapper) {
        mControlWrapper = controlWrapper
    }

    override fun getView(): View = this

    /**
     * Intentionally empty: these component callbacks need no handling in this overlay.
     */
    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation?) {}

    override fun onPlayStateChanged(playState: Int) {
        // Recomputed on every state change, so any state after completion, such as a replay,
        // clears the flag again.
        mCompleted = playState == BaseVideoView.STATE_PLAYBACK_COMPLETED
        mPlay.setImageResource(
            if (playState == BaseVideoView.STATE_PLAYING) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play
        )
        if (mCompleted) {
            // On completion this reports the position as equal to the duration, so listeners see a
            // full run; it uses the seconds saved by the last setProgress, or 0 if none arrived.
            mProgressListener?.onProgressListener(mDurationSecond, mDurationSecond)
        }
    }

    override fun onPlayerStateChanged(playerState: Int) {}

    override fun setProgress(duration: Int, position: Int) {
        // Integer division truncates: a duration of 15900 ms and a position of 3200 ms give 15 and
        // 3, so the skip text reads 跳过 12.
        mDurationSecond = duration / 1000
        val positionSecond = position / 1000
        // coerceAtLeast stops the countdown at 0 if the position in seconds ever passes the
        // duration.
        mSkip.text = "跳过 ${(mDurationSecond - positionSecond).coerceAtLeast(0)}"
        mProgressListener?.onProgressListener(mDurationSecond, positionSecond)
    }

    override fun onLockStateChanged(isLocked: Boolean) {}

    interface AdControlListener {
        fun onAdClick()

        /** end: 1 when the video had already played to the end */
        fun onSkipAd(end: Int)
    }

    fun interface AdControlProgressListener {
        /** duration and schedule in seconds */
        fun onProgressListener(duration: Int, schedule: Int)
    }

    fun interface AdControlVolumeListener {
        /** volume: true when muted */
        fun onVolumeStateChange(volume: Boolean)
    }
}
