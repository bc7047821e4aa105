/*
 * Shows a native express ad whose wrapped object is a TTNtExpressObject. Its video events are
 * forwarded to the shared CsjProviderNativeExpress listener along with the ad type and wrapper.
 * The ad is then rendered and its view is moved into the container.
 */
package cn.briletia.core.cjs.express

import android.view.ViewGroup
import cn.briletia.core.base.express.BaseNativeExpressView
import cn.briletia.core.cjs.provider.CsjProviderNativeExpress
import cn.briletia.core.nebulae.model.bean.NebulaeNativeAd
import com.bykv.vk.openvk.TTNtExpressObject
import com.qq.e.comm.util.AdError

class NativeExpressViewCsj: BaseNativeExpressView() {
    override fun showNativeExpress(adProviderType: String, adObject: NebulaeNativeAd, container: ViewGroup) {
        val ad = adObject.advertising
        // Any other ad object returns without a message, leaving the container unchanged.
        if (ad !is TTNtExpressObject)
            return
        val listener = CsjProviderNativeExpress.mListener
        ad.setVideoListener(object : TTNtExpressObject.ExpressVideoListener {
            override fun onVideoLoad() { //视频加载完成
                listener.onVideoLoading(adProviderType, adObject)
            }

            override fun onVideoError(errorCode: Int, extraCode: Int) {
                // extraCode is passed as the text of the AdError.
                listener.onVideoError(adProviderType, AdError(errorCode, extraCode.toString()), adObject)
            }

            override fun onVideoStartPlay() {
                listener.onVideoStart(adProviderType, adObject)
            }

            override fun onVideoPaused() {
                listener.onVideoPause(adProviderType, adObject)
            }

            // Continue-play, progress and retry events are not forwarded.
            override fun onVideoContinuePlay() {}
            override fun onProgressUpdate(current: Long, duration: Long) {
            }

            override fun onVideoComplete() {
                listener.onVideoComplete(adProviderType, adObject)
            }

            override fun onClickRetry() {
            }

        })
        ad.render()
        // A view that still has a parent cannot be added to another, so the old parent is cleared
        // first. This removes all of that parent's children, not just this ad.
        val parent = ad.expressNtView?.parent
        if (parent is ViewGroup) {
            parent.removeAllViews()
        }
        container.addView(ad.expressNtView)
    }
}
