package cn.briletia.core.nebulae.view

import cn.briletia.core.nebulae.model.bean.NebulaeAd
import cn.briletia.core.nebulae.track.NebulaeAdClickHelper
import cn.briletia.core.nebulae.track.NebulaeAdHelper
import cn.briletia.core.utils.VideoUtils
import cn.briletia.core.view.video.player.VideoView

/**
 * Default handling of a video ad in a feed: a tap while it plays opens the ad; at the end it stays on the complete view.
 */
open class VideoAdProgressListener(private val ad: NebulaeAd, private val player: VideoView) :
    VideoUtils.VideoProgressListener {

    override fun onAdClick() {
        // called before the tap toggles playback: a tap on a paused video only resumes it
        if (player.isPlaying) {
            NebulaeAdHelper.reportAdClick(ad)
            NebulaeAdClickHelper.onAdClick(player.context, ad)
        }
    }

    override fun onSkipAd() {}
}
