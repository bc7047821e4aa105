/*
 * Loads one Nebulae splash ad and later renders it into a container. loadOnlySplashAd stores the
 * provider type, alias and listener in fields and keeps the first fetched ad. showSplashAd reads
 * those fields with non-null assertions, so it needs a successful load first. H5 ads go to
 * NebulaeAdHelper. Other ads go to SplashAdViewFactory with a wrapper listener that forwards
 * click, dismiss, exposure and loaded events to the stored listener.
 */
package cn.briletia.core.nebulae.provider

import android.app.Activity
import android.view.ViewGroup
import cn.briletia.core.listener.SplashListener
import cn.briletia.core.nebulae.model.bean.NebulaeAd
import cn.briletia.core.nebulae.model.bean.NebulaeAdType
import cn.briletia.core.nebulae.net.repository.NebulaeRepository
import cn.briletia.core.nebulae.track.NebulaeAdHelper
import cn.briletia.core.nebulae.view.SplashAdViewFactory
import cn.briletia.core.utils.ext.logd

abstract class NebulaeProviderSplash : NebulaeProviderReward() {

    /**
     * Set by loadOnlySplashAd and asserted non-null when a non-H5 ad is shown.
     */
    private var mAdProviderType: String? = null
    private var mAlias: String = ""
    private var mListener: SplashListener? = null
    /**
     * Holds the first ad from the latest non-empty load and stays null until one arrives.
     */
    var mNebulaeAd: NebulaeAd? = null

    override fun loadOnlySplashAd(
        activity: Activity,
        adProviderType: String,
        alias: String,
        aliasId: String,
        cancel_shake: Boolean?,
        listener: SplashListener
    ) {
        // These fields are stored before the request, and each new load overwrites them. Only the
        // most recent caller's listener receives later show events.
        mAlias=alias
        mListener = listener
        mAdProviderType = adProviderType
        callbackSplashStartRequest(adProviderType, alias, listener)
        NebulaeRepository.getNebulaeAd(
            aliasId,
            adProviderType,
            listener
        ) {
            // An empty result leaves mNebulaeAd unchanged, so any ad from an earlier load stays in
            // place.
            if (it.isEmpty()) {
                logd("返的广告数据为空")
                listener.onAdFailed(adProviderType, "返的广告数据为空")
                return@getNebulaeAd
            }
            // Only the first ad is kept, so a result of three ads uses the first and drops the
            // other two.
            mNebulaeAd=it[0]
            listener.onAdLoaded(adProviderType)
        }
    }

    override fun showSplashAd(container: ViewGroup): Boolean {
        // If no ad has loaded, the safe-call comparison is false and the else branch's
        // mNebulaeAd!! throws NullPointerException.
        if (mNebulaeAd?.ad_type == NebulaeAdType.H5_SOURCE.value) {
            NebulaeAdHelper.initH5Ad(container, mNebulaeAd!!, mListener!!)
        } else {
            // The wrapper passes events through the base class callbacks instead of calling
            // mListener directly.
            SplashAdViewFactory.getAdView(container, mNebulaeAd!!,
                mAdProviderType!!,object : SplashListener {
                    override fun onAdClicked(providerType: String) {
                        super.onAdClicked(providerType)
                        callbackSplashClicked(providerType, mListener!!)
                    }

                    override fun onAdDismissed(providerType: String) {
                        super.onAdDismissed(providerType)
                        callbackSplashDismiss(providerType, mListener!!)
                    }


                    override fun onAdExposure(providerType: String) {
                        super.onAdExposure(providerType)
                        callbackSplashExposure(providerType, mListener!!)
                    }

                    // Failure, request and download or install events only run the interface
                    // defaults and are not forwarded to mListener.
                    override fun onAdFailed(providerType: String, failedMsg: String?) {
                        super.onAdFailed(providerType, failedMsg)
                    }

                    override fun onAdFailedAll(failedMsg: String?) {
                        super.onAdFailedAll(failedMsg)
                    }

                    override fun onAdLoaded(providerType: String) {
                        super.onAdLoaded(providerType)
                        // Adds the alias saved at load time, which the factory's event does not
                        // carry.
                        callbackSplashLoaded(providerType,mAlias, mListener!!)
                    }

                    override fun onAdStartRequest(providerType: String) {
                        super.onAdStartRequest(providerType)
                    }

                    override fun onFinishDownload(providerType: String) {
                        super.onFinishDownload(providerType)
                    }

                    override fun onFinishInstall(providerType: String) {
                        super.onFinishInstall(providerType)
                    }

                    override fun onLeftApp(providerType: String) {
                        super.onLeftApp(providerType)
                    }

                    override fun onStartDownload(providerType: String) {
                        super.onStartDownload(providerType)
                    }

                    override fun onStartInstall(providerType: String) {
                        super.onStartInstall(providerType)
                    }
                })
        }
        // Returns true whenever no exception is thrown, whichever rendering branch was taken.
        return true
    }


}
