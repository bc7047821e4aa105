/*
 * Shows the home feed list, where each row wraps either an Article or a SatelLink ad. Article rows
 * fill text fields and one, two or three images, while ads are either drawn in the row layout with
 * its video player (ad_style 7) or replaced by a view from FeedAdViewFactory inside ad_container.
 * Video playback is driven by attach and detach: attached holders are kept in mHolderList, style-7
 * players start, resume or pause as rows scroll, and the host's onResume and onPause walk that
 * list. play wires an AdControlView into a StandardVideoController so progress, mute and click
 * events are reported through SatelLinkAdHelper. mNextPage counts loaded pages for the caller's
 * paging requests.
 */
package cn.net.telridor.martin.ui.home.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import cn.briletia.gumpert.advertisment.model.bean.DataType
import cn.briletia.gumpert.advertisment.model.bean.SatelLinkAd
import cn.briletia.gumpert.advertisment.model.bean.SatelLinkDataWrapper
import cn.briletia.gumpert.advertisment.track.SatelLinkAdHelper
import cn.briletia.gumpert.advertisment.track.SatelLinkAdMonitorManager
import cn.briletia.gumpert.advertisment.view.FeedAdViewFactory
import cn.briletia.gumpert.common.router.RouterManager
import cn.briletia.gumpert.common.utils.ext.gone
import cn.briletia.gumpert.common.utils.ext.visible
import cn.briletia.gumpert.common.utils.ext.glide.load
import cn.briletia.gumpert.common.utils.ext.glide.loadScale
import cn.net.telridor.martin.R
import cn.net.telridor.martin.model.beans.AdAndArticle
import cn.net.telridor.martin.model.beans.Article
import cn.briletia.core.view.video.AdControlView

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import xyz.doikki.videocontroller.StandardVideoController
import xyz.doikki.videoplayer.player.BaseVideoView
import xyz.doikki.videoplayer.player.VideoView

class HomeItemAdapter : BaseQuickAdapter<SatelLinkDataWrapper<AdAndArticle>, BaseViewHolder>(
    R.layout.item_view_home_showcase
) {
    /**
     * Starts at 1 and rises by one on each setNewInstance or addData, so after a first load and
     * one more page it is 3; clear() resets only this counter, not the list.
     */
    private var mNextPage = 1

    /**
     * Holds the holders currently attached to the window, excluding the header, so onResume and
     * onPause can reach their players.
     */
    private val mHolderList = ArrayList<BaseViewHolder>()

    fun getNextPageNumber(): Int {
        return mNextPage
    }

    fun clear() {
        mNextPage = 1
    }

    init {
        // Only article rows navigate on item click; the cast assumes a DATA payload is an Article.
        setOnItemClickListener { _, _, position ->
            val bean = data[position]
            if (bean.type == DataType.DATA && bean.data != null) {
                RouterManager.route(context, (bean.data as Article).out_url)
            }
        }
    }

    override fun convert(holder: BaseViewHolder, bean: SatelLinkDataWrapper<AdAndArticle>) {
        // Each branch sets cons_item, ad_container, cons_center and player explicitly because
        // holders are recycled between article and ad rows.
        if (bean.type == DataType.DATA) {
            holder.setVisible(R.id.cons_item, true)
            holder.setGone(R.id.ad_container, true)

            holder.setVisible(R.id.cons_center, true)
            holder.setGone(R.id.player, true)
            val item = bean.data as Article

            // Width for a single image: app screen width minus 32 dp, e.g. 1080 px at density 3
            // gives 1080 - 96 = 984 px.
            val consWidth = ScreenUtils.getAppScreenWidth() - SizeUtils.dp2px(32f)
            // With an empty images list none of these branches runs and the image views are left
            // as they are.
            if (item.images.size == 1) {
                holder.getView<View>(R.id.ll_3_pic).gone()
                holder.getView<View>(R.id.iv_image).visible()
                holder.getView<ImageView>(R.id.iv_image)
                    .loadScale(item.images[0].image_url, consWidth)
            } else if (item.images.size == 2) {
                // Two images reuse the three-picture row and leave iv_content_3 untouched.
                holder.getView<View>(R.id.iv_image).gone()
                holder.getView<View>(R.id.ll_3_pic).visible()
                holder.getView<ImageView>(R.id.iv_content_1).load(item.images[0].image_url)
                holder.getView<ImageView>(R.id.iv_content_2).load(item.images[1].image_url)
            } else if (item.images.size >= 3) {
                holder.getView<View>(R.id.iv_image).gone()
                holder.getView<View>(R.id.ll_3_pic).visible()
                holder.getView<ImageView>(R.id.iv_content_1).load(item.images[0].image_url)
                holder.getView<ImageView>(R.id.iv_content_2).load(item.images[1].image_url)
                holder.getView<ImageView>(R.id.iv_content_3).load(item.images[2].image_url)
            }
            holder.setText(R.id.tv_title, item.summary)
            holder.setText(R.id.tv_marker, item.primary_theme.theme)
            // The view count is shown after a fixed label prefix.
            holder.setText(R.id.tv_number, " 浏览" + item.display_count)
            holder.setText(R.id.tv_time, item.create_time)
        } else if (bean.type == DataType.SATELLINK) {
            // A SATELLINK row must carry a non-null satelLinkAd, otherwise this throws
            // NullPointerException.
            val item = bean.satelLinkAd!!
            // Style 7 reuses the article layout with the player shown instead of cons_center;
            // playback itself starts in onViewAttachedToWindow, not here.
            if (item.ad_style == 7) {
                holder.setVisible(R.id.cons_item, true)
                holder.setGone(R.id.ad_container, true)
                holder.setGone(R.id.cons_center, true)
                holder.setVisible(R.id.player, true)
                holder.setText(R.id.tv_title, item.title)
                holder.setText(R.id.tv_marker, item.ad_source_mark)
            } else {

                // Other styles hide the article layout and show a view built by FeedAdViewFactory
                // from the container and the ad.
                holder.setGone(R.id.cons_item, true)
                holder.setVisible(R.id.ad_container, true)
                val adContainer = holder.getView<FrameLayout>(R.id.ad_container)
                val adView =
                    FeedAdViewFactory.getAdView(
                        adContainer, item
                    )
                // The factory view is added as a child on every bind of this holder.
                adContainer.addView(adView)
            }
        }
    }

    /**
     * Style-7 ad players go by their current state: an idle player starts through play unless
     * is_end_urls is set, a paused one resumes, a prepared one starts, and any other state is left
     * alone.
     */
    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        // The header view has no data entry or player, so it is neither tracked nor indexed.
        if (holder.itemView != headerLayout) {
            mHolderList.add(holder)
            val player = holder.getView<VideoView>(R.id.player)
            // Data index is the layout position minus headers, e.g. with one header, layout
            // position 3 maps to data[2].
            val position = holder.layoutPosition - headerLayoutCount
            if (data[position].satelLinkAd != null) {
                val item = data[position].satelLinkAd
                if (item != null && item.ad_style == 7) {
                    when (player.currentPlayState) {
                        BaseVideoView.STATE_IDLE -> { //开始播放
                            if (!item.is_end_urls) {
                                play(player, item)
                            }
                        }
                        BaseVideoView.STATE_PAUSED -> {
                            player.resume()
                        }
                        BaseVideoView.STATE_PREPARED -> {
                            player.start()
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirrors attach: the holder leaves mHolderList, a playing style-7 player is paused and one in
     * error state is released.
     */
    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder.itemView != headerLayout) {
            mHolderList.remove(holder)
            val player = holder.getView<VideoView>(R.id.player)
            val position = holder.layoutPosition - headerLayoutCount
            // getOrNull skips holders whose computed index is outside the current data list.
            if (data.getOrNull(position)?.satelLinkAd != null) {
                val item = data[position].satelLinkAd
                if (item != null && item.ad_style == 7) {
                    if (player.currentPlayState == BaseVideoView.STATE_PLAYING) {
                        player.pause()
                    } else if (player.currentPlayState == BaseVideoView.STATE_ERROR) {
                        player.release()
                    }
                }
            }
        }
    }

    /**
     * Each full replacement counts as a loaded page, so loading and then appending twice leaves
     * mNextPage at 4.
     */
    override fun setNewInstance(list: MutableList<SatelLinkDataWrapper<AdAndArticle>>?) {
        super.setNewInstance(list)
        mNextPage += 1
    }

    override fun addData(newData: Collection<SatelLinkDataWrapper<AdAndArticle>>) {
        super.addData(newData)
        mNextPage += 1
    }

    /**
     * Resumes only players that are paused in attached ad rows; article rows are skipped by the
     * null ad check.
     */
    fun onResume() {
        for (holder in mHolderList) {
            val player = holder.getView<VideoView>(R.id.player)
            val position = holder.layoutPosition - headerLayoutCount
            if (data[position].satelLinkAd != null) {
                if (player.currentPlayState == BaseVideoView.STATE_PAUSED) {
                    player.resume()
                }
            }
        }
    }

    /**
     * Pauses the player of every attached ad row, whatever its ad_style.
     */
    fun onPause() {
        for (holder in mHolderList) {
            val player = holder.getView<VideoView>(R.id.player)
            val position = holder.layoutPosition - headerLayoutCount
            if (data[position].satelLinkAd != null) {
                player.pause()
            }
        }
    }

    /**
     * Does nothing once playback has completed; otherwise each call builds a new AdControlView
     * inside a new StandardVideoController, registers listeners, sets the video URL and starts.
     */
    private fun play(player: VideoView, satelLinkAd: SatelLinkAd) {
        if (player.currentPlayState == BaseVideoView.STATE_PLAYBACK_COMPLETED) {
            return
        }
        //创建广告播放的控制器
        val contentControlView = AdControlView(context)
        //创建原广告播放的控制器
        val contentController = StandardVideoController(context)
        contentControlView.setTipState(View.GONE)
        contentControlView.setSkipState(View.GONE)
        contentControlView.setListener(object : AdControlView.AdControlListener {
            override fun onSkipAd(end: Int) {
            }

            // While playing, a tap pauses, registers the player with the monitor, reports the
            // click and reports a pause; togglePlay then runs whether or not the player was
            // playing.
            override fun onAdClick() {
                if (player.isPlaying) {
                    player.pause()
                    SatelLinkAdMonitorManager.regAdView(player, satelLinkAd)
                    SatelLinkAdMonitorManager.onAdClick(player)
                    SatelLinkAdHelper.reportVideoState(
                        satelLinkAd,
                        SatelLinkAdHelper.VIDEO_PAUSE_URLS
                    )
                }
                contentControlView.togglePlay()
            }
        })
        contentControlView.setProgressListener(object : AdControlView.AdControlProgressListener {
            override fun onProgressListener(duration: Int, schedule: Int) {
                // Branches are tried in order and match exact values only, with integer division:
                // for duration 10 the marks are 0, 2, 5 and 10/4*3 = 6, and the end is reported
                // when schedule reaches 10.
                when (schedule) {
                    0 -> {
                        // is_replay is set when the end is reported, so a later return to 0
                        // reports a replay before the new start.
                        if (satelLinkAd.is_replay && player.currentPlayState != BaseVideoView.STATE_PLAYBACK_COMPLETED) {
                            SatelLinkAdHelper.reportVideoState(
                                satelLinkAd,
                                SatelLinkAdHelper.VIDEO_REPLAY_URLS
                            )
                        }
                        SatelLinkAdHelper.reportVideoState(
                            satelLinkAd,
                            SatelLinkAdHelper.VIDEO_START
                        )
                    }
                    duration / 4 -> {
                        SatelLinkAdHelper.reportVideoState(
                            satelLinkAd,
                            SatelLinkAdHelper.VIDEO_QUARTER_URLS
                        )
                    }
                    duration / 2 -> {
                        SatelLinkAdHelper.reportVideoState(
                            satelLinkAd,
                            SatelLinkAdHelper.VIDEO_HALF_URLS
                        )
                    }
                    duration / 4 * 3 -> {
                        SatelLinkAdHelper.reportVideoState(
                            satelLinkAd,
                            SatelLinkAdHelper.VIDEO_THREE_QUARTERS_URLS
                        )
                    }
                    else -> {
                        // Reaching the full duration marks the ad for replay and reports the end.
                        if (schedule != 0 && duration - schedule == 0) {
                            satelLinkAd.is_replay = true
                            SatelLinkAdHelper.reportVideoState(
                                satelLinkAd,
                                SatelLinkAdHelper.VIDEO_END_URLS
                            )
                        }
                    }
                }
            }
        })
        contentControlView.setVolumeListener(object : AdControlView.AdControlVolumeListener {
            override fun onVolumeStateChange(volume: Boolean) {
                // A true flag is reported as mute, false as unmute.
                if (volume) {
                    SatelLinkAdHelper.reportVideoState(
                        satelLinkAd,
                        SatelLinkAdHelper.VIDEO_MUTE_URLS
                    )
                } else {
                    SatelLinkAdHelper.reportVideoState(
                        satelLinkAd,
                        SatelLinkAdHelper.VIDEO_UNMUTE_URLS
                    )
                }
            }

        })

        //监听广告停止播放，重新恢复
        player.addOnStateChangeListener(object : BaseVideoView.SimpleOnStateChangeListener() {
            // On completion the controller is given the player's current play and player state so
            // its components reflect the finished video.
            override fun onPlayStateChanged(playState: Int) {
                super.onPlayStateChanged(playState)
                if (playState == BaseVideoView.STATE_PLAYBACK_COMPLETED) {
                    contentController.setPlayState(player.currentPlayState)
                    contentController.setPlayerState(player.currentPlayerState)
                }
            }
        })
        // The ad control view sits on the standard controller, which then gets its default
        // components with the title text.
        contentController.addControlComponent(contentControlView)
        //控制器上面添加标题
        contentController.addDefaultControlComponent(
            "标题",
            false
        )
        //为视频播放器配置视频地址
        player.setUrl(satelLinkAd.video_url)
        //为视频播放器配置该控制器
        player.setVideoController(contentController)
        // Starts only after the URL and controller are set.
        player.start()
    }
}
