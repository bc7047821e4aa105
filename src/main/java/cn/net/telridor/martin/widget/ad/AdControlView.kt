package cn.net.telridor.martin.widget.ad

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.net.telridor.martin.R
import xyz.doikki.videoplayer.controller.ControlWrapper
import xyz.doikki.videoplayer.controller.IControlComponent
import xyz.doikki.videoplayer.player.BaseVideoView

/**
 * 视频广告控制层：跳过（倒计时）、了解详情、静音，按秒回调播放进度
 */
class AdControlView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), IControlComponent {

    interface AdControlListener {
        fun onSkipAd(end: Int)
        fun onAdClick()
    }

    interface AdControlProgressListener {
        /** duration、schedule 单位为秒 */
        fun onProgressListener(duration: Int, schedule: Int)
    }

    interface AdControlVolumeListener {
        /** volume 为 true 表示静音 */
        fun OnVolumeStateChange(volume: Boolean)
    }

    private var mControlWrapper: ControlWrapper? = null
    private var mListener: AdControlListener? = null
    private var mProgressListener: AdControlProgressListener? = null
    private var mVolumeListener: AdControlVolumeListener? = null

    private val mAdTime: TextView
    private val mAdDetail: TextView
    private val mVolume: ImageView

    private var mDuration = 0
    private var mLastSchedule = -1

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_ad_control_view, this, true)
        mAdTime = findViewById(R.id.ad_time)
        mAdDetail = findViewById(R.id.ad_detail)
        mVolume = findViewById(R.id.iv_volume)
        mAdTime.setOnClickListener {
            mListener?.onSkipAd(mLastSchedule)
        }
        mVolume.setOnClickListener {
            val wrapper = mControlWrapper ?: return@setOnClickListener
            wrapper.isMute = !wrapper.isMute
            updateVolumeIcon(wrapper.isMute)
            mVolumeListener?.OnVolumeStateChange(wrapper.isMute)
        }
        setOnClickListener {
            mListener?.onAdClick()
        }
    }

    fun setTipState(visibility: Int) {
        mAdDetail.visibility = visibility
    }

    fun setSkipState(visibility: Int) {
        mAdTime.visibility = visibility
    }

    fun togglePlay() {
        mControlWrapper?.togglePlay()
    }

    fun setListener(listener: AdControlListener) {
        mListener = listener
    }

    fun setProgressListener(listener: AdControlProgressListener) {
        mProgressListener = listener
    }

    fun setVolumeListener(listener: AdControlVolumeListener) {
        mVolumeListener = listener
    }

    private fun updateVolumeIcon(mute: Boolean) {
        mVolume.setImageResource(
            if (mute) android.R.drawable.ic_lock_silent_mode else android.R.drawable.ic_lock_silent_mode_off
        )
    }

    private fun onSchedule(schedule: Int) {
        if (schedule != mLastSchedule) {
            mLastSchedule = schedule
            mProgressListener?.onProgressListener(mDuration, schedule)
        }
    }

    override fun attach(controlWrapper: ControlWrapper) {
        mControlWrapper = controlWrapper
        updateVolumeIcon(controlWrapper.isMute)
    }

    override fun getView(): View = this

    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation?) {
    }

    override fun onPlayStateChanged(playState: Int) {
        when (playState) {
            BaseVideoView.STATE_PREPARING -> mLastSchedule = -1
            BaseVideoView.STATE_PLAYING -> mControlWrapper?.startProgress()
            BaseVideoView.STATE_PLAYBACK_COMPLETED -> onSchedule(mDuration)
        }
    }

    override fun onPlayerStateChanged(playerState: Int) {
    }

    override fun setProgress(duration: Int, position: Int) {
        mDuration = duration / 1000
        val schedule = position / 1000
        mAdTime.text = "${mDuration - schedule}s 跳过"
        onSchedule(schedule)
    }

    override fun onLockStateChanged(isLocked: Boolean) {
    }
}
