/*
 * Wires an ad video player to an overlay control view and reports the ad's playback events. play
 * attaches the overlay and registers click, skip, progress, volume, state and lifecycle listeners.
 * Each listener updates fields on the ad object and calls the helper's report method. Then play
 * sets the URL and starts playback. The ad object is shared state: listeners write play_status,
 * play_type, is_replay and the frame flags, which go along with each report. The local isPlay flag
 * links the click handler to visibility handling, so a user pause is not undone when the view
 * reappears.
 */
package cn.briletia.core.utils

import android.content.Context
import android.view.View
import cn.briletia.core.nebulae.model.bean.NebulaeAd
import cn.briletia.core.nebulae.track.NebulaeAdHelper
import cn.briletia.core.view.video.AdControlView
import xyz.doikki.videocontroller.StandardVideoController
import xyz.doikki.videoplayer.player.BaseVideoView
import cn.briletia.core.view.video.player.VideoView

object VideoUtils {

    /**
     * Callbacks to the caller; onSkipAd fires both on a skip and on playback completion.
     */
    interface VideoProgressListener {
        fun onAdClick()
        fun onSkipAd()
    }

    fun play(
        context: Context,
        player: VideoView,
        controller: StandardVideoController,
        nebulaeAd: NebulaeAd,
        listener: VideoProgressListener,
        tipGone: Boolean = false,
    ) {
        // A new overlay is added to the controller on every call.
        val adControlView = AdControlView(context)
        controller.addControlComponent(adControlView)
        if (tipGone) {
            adControlView.setSkipState(View.GONE)
        }
        // 用户点击后视频是否处于播放状态，未点击时视频自动播放
        var isPlay = true
        adControlView.setDetailState(View.GONE)
        adControlView.setPlayState(View.GONE)
        adControlView.setListener(object : AdControlView.AdControlListener {
            override fun onAdClick() {
                listener.onAdClick()
                adControlView.togglePlay()
                // Read again after toggling, so isPlay records whether the user left the video
                // playing; onIsVisible depends on it. The pause report is sent on every click,
                // whether the click paused or resumed.
                isPlay = player.isPlaying()
                NebulaeAdHelper.reportVideoState(nebulaeAd, NebulaeAdHelper.VIDEO_PAUSE_URLS)
            }

            override fun onSkipAd(end: Int) {
                // A skip with end equal to 1 is ignored: no callback, no report and no release.
                if (end != 1) {
                    listener.onSkipAd()
                    NebulaeAdHelper.reportVideoState(
                        nebulaeAd,
                        NebulaeAdHelper.VIDEO_SKIP_URLS
                    )
                    player.release()
                }
            }
        })

        // Quartile reports need position to equal the integer division exactly. For example,
        // duration 20 gives checks at 5, 10 and 15, and ticks that jump past those values send
        // nothing. Position 0 is tested first, so with a duration below 4 the quarter check can
        // never match.
        adControlView.setProgressListener { duration, position ->
            nebulaeAd.play_ms = duration
            if (position == 0) {
                nebulaeAd.play_begin_time = 0
                nebulaeAd.play_last_frame = 0
                nebulaeAd.play_first_frame = 1
                NebulaeAdHelper.reportVideoState(
                    nebulaeAd,
                    NebulaeAdHelper.VIDEO_START
                )
            } else if (position == duration / 4) {
                NebulaeAdHelper.reportVideoState(
                    nebulaeAd,
                    NebulaeAdHelper.VIDEO_QUARTER_URLS
                )
            } else if (position == duration / 2) {
                NebulaeAdHelper.reportVideoState(
                    nebulaeAd,
                    NebulaeAdHelper.VIDEO_HALF_URLS
                )
            } else if (position == duration / 4 * 3) {
                NebulaeAdHelper.reportVideoState(
                    nebulaeAd,
                    NebulaeAdHelper.VIDEO_THREE_QUARTERS_URLS
                )
            } else if (position != 0 && position == duration) {
                nebulaeAd.is_replay = true
                nebulaeAd.play_last_frame = 1
                nebulaeAd.play_end_time = 1
                NebulaeAdHelper.reportVideoState(
                    nebulaeAd,
                    NebulaeAdHelper.VIDEO_END_URLS
                )
            }
        }

        adControlView.setVolumeListener { volume ->
            if (volume) {
                NebulaeAdHelper.reportVideoState(
                    nebulaeAd,
                    NebulaeAdHelper.VIDEO_MUTE_URLS
                )
            } else {
                NebulaeAdHelper.reportVideoState(
                    nebulaeAd,
                    NebulaeAdHelper.VIDEO_UNMUTE_URLS
                )
            }
        }
        player.addOnStateChangeListener(object : VideoView.SimpleOnStateChangeListener() {
            override fun onPlayStateChanged(playState: Int) {
                super.onPlayStateChanged(playState)
                when (playState) {
                    // play_status codes written onto the ad: 0 playing, 1 preparing, 2 error.
                    BaseVideoView.STATE_ERROR -> nebulaeAd.play_status = 2

                    BaseVideoView.STATE_PREPARING -> {
                        nebulaeAd.play_status = 1
                        // True only after a full play has set is_replay; play_type 3 marks the
                        // replay.
                        if (nebulaeAd.is_replay && player.getCurrentPlayState() != BaseVideoView.STATE_PLAYBACK_COMPLETED) {
                            // 重播上报
                            nebulaeAd.play_type = 3
                            NebulaeAdHelper.reportVideoState(
                                nebulaeAd,
                                NebulaeAdHelper.VIDEO_REPLAY_URLS
                            )
                        }
                    }

                    BaseVideoView.STATE_PLAYING -> nebulaeAd.play_status = 0

                    // Completion is passed to the caller as a skip.
                    BaseVideoView.STATE_PLAYBACK_COMPLETED -> listener.onSkipAd()
                }
            }
        })

        player.setOnLifeChangeListener(object : VideoView.OnLifeChangeListener {
            override fun onAttachedToWindow() {
                // 视频结束或处于空闲状态时不进行resume
                if (player.getCurrentPlayState() != BaseVideoView.STATE_PLAYBACK_COMPLETED && player.getCurrentPlayState() != BaseVideoView.STATE_IDLE) {
                    // Resume applies only to a started, unfinished video; play_type 2 tags resumed
                    // playback.
                    nebulaeAd.play_type = 2
                    player.resume()
                }
            }

            override fun onDetachedFromWindow() {
                if (player.isPlaying()) {
                    player.pause()
                }
                // Detaching a finished video releases the player; an unfinished one is only
                // paused.
                if (player.getCurrentPlayState() == BaseVideoView.STATE_PLAYBACK_COMPLETED) {
                    player.release()
                }
            }

            override fun onIsVisible(isVisible: Boolean) {
                if (isVisible) {
                    // 可见时，仅恢复用户未主动暂停且当前处于暂停状态的视频
                    if (isPlay && player.getCurrentPlayState() == BaseVideoView.STATE_PAUSED) {
                        nebulaeAd.play_type = 2
                        player.resume()
                    }
                } else {
                    // 不可见时暂停，播放完成则释放
                    if (player.isPlaying()) {
                        player.pause()
                    }
                    if (player.getCurrentPlayState() == BaseVideoView.STATE_PLAYBACK_COMPLETED) {
                        player.release()
                    }
                }
            }
        })

        // 设置视频数据
        player.setUrl(nebulaeAd.video_url)
        // play_type 1 marks the first automatic start; resumes later set 2 and replays set 3.
        nebulaeAd.play_type = 1
        player.start()
    }
}
