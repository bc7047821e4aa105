/*
 * Requests an interstitial ad from the repository, keeps only the first ad returned and shows it
 * in a dialog. requestInterAd clears the previous ad and sets the listener and provider type,
 * which showInterAd dereferences with !!, so the request must come first.
 */
package cn.briletia.core.nebulae.provider

import android.app.Activity
import cn.briletia.core.listener.InterListener
import cn.briletia.core.nebulae.model.bean.NebulaeAd
import cn.briletia.core.nebulae.net.repository.NebulaeRepository
import cn.briletia.core.nebulae.widget.AdDialog
import cn.briletia.core.utils.ext.logd

abstract class NebulaeProviderInter : NebulaeProviderBanner() {
    private var mAdProviderType: String? = null
    private var mListener: InterListener? = null
    private var mNebulaeAd: NebulaeAd? =null

    override fun requestInterAd(
        activity: Activity,
        adProviderType: String,
        alias: String,
        aliasId: String,
        listener: InterListener
    ) {
        destroyInterAd()
        mListener = listener
        mAdProviderType = adProviderType
        callbackFullVideoStartRequest(adProviderType, alias, listener)

        NebulaeRepository.getNebulaeAd(aliasId, adProviderType, listener) {
            if (it.isEmpty()) {
                "返的广告数据为空".logd()
                listener.onAdFailed(adProviderType, "返的广告数据为空")
                return@getNebulaeAd
            }
            // Any further ads in the list are dropped.
            mNebulaeAd = it[0]
            listener.onAdLoaded(adProviderType)

            //视频预缓存直接回调
            listener.onAdVideoCached(adProviderType)
        }
    }

    override fun showInterAd(activity: Activity) {
        // The dialog is shown before setData runs, and mNebulaeAd is null if the request failed or
        // destroyInterAd ran.
        AdDialog(activity, mAdProviderType!!,mListener!!).apply {
            show()
            setData(mNebulaeAd)
            mListener!!.onAdShow(mAdProviderType!!)
            // Any dismissal of the dialog reports onAdClose.
            setOnDismissListener { mListener!!.onAdClose(mAdProviderType!!) }
        }
    }

    override fun destroyInterAd() {
        // Only the ad is cleared, and the listener and provider type stay set.
        mNebulaeAd = null
    }
}
