/*
 * Loads a list of ads for a banner slot from the repository and keeps it, then later passes it to
 * a view factory that builds the banner inside a container. loadBannerAd must run before
 * showBannerAd, because it stores the alias, listener and provider type that the show path's
 * callbacks read. Loaded, clicked, closed and exposed events from the factory are forwarded
 * through the base provider's callback helpers. Other factory events reach only the listener
 * interface's default methods.
 */
package cn.briletia.core.nebulae.provider

import android.app.Activity
import android.view.ViewGroup
import cn.briletia.core.base.provider.BaseAdProvider
import cn.briletia.core.listener.BannerListener
import cn.briletia.core.nebulae.model.bean.NebulaeAd
import cn.briletia.core.nebulae.net.repository.NebulaeRepository
import cn.briletia.core.nebulae.view.BannerAdViewFactory
import cn.briletia.core.utils.ext.logd

abstract class NebulaeProviderBanner : BaseAdProvider() {
    /**
     * Holds every ad from the last non-empty response and starts empty.
     */
    private var mNebulaeAd: ArrayList<NebulaeAd> = arrayListOf()
    /**
     * Set by loadBannerAd and dereferenced with !! in the show callbacks, so those throw if no
     * load has happened.
     */
    private var mListener: BannerListener? = null
    private var mAlias: String = ""
    private var mAdProviderType: String = ""

    override fun loadBannerAd(
        activity: Activity,
        adProviderType: String,
        alias: String,
        aliasId: String,
        container: ViewGroup,
        listener: BannerListener
    ) {
        mAlias = alias
        mListener = listener
        mAdProviderType = adProviderType
        // destroyBannerAd has an empty body here, so an earlier ad list stays in place until a
        // non-empty response replaces it.
        destroyBannerAd()
        container.removeAllViews()
        callbackBannerStartRequest(adProviderType, alias, listener)

        NebulaeRepository.getNebulaeAd(aliasId, adProviderType, listener) {
            // An empty list counts as a failure: the listener gets onAdFailed and mNebulaeAd keeps
            // its previous contents.
            if (it.isEmpty()) {
                "返的广告数据为空".logd()
                listener.onAdFailed(adProviderType, "返的广告数据为空")
                return@getNebulaeAd
            }
            // The whole list is kept, so the factory can build a view from several ads.
            mNebulaeAd = it
            listener.onAdLoaded(adProviderType)
        }
    }

    override fun showBannerAd(container: ViewGroup) {
        // If no load has succeeded yet, the factory receives the initial empty list.
        BannerAdViewFactory.getAdView(container, mNebulaeAd, mAdProviderType, object : BannerListener {
            override fun onAdStartRequest(providerType: String) {
                super.onAdStartRequest(providerType)
            }

            override fun onAdLoaded(providerType: String) {
                super.onAdLoaded(providerType)
                callbackBannerLoaded(providerType, mAlias, mListener!!)
            }

            override fun onAdFailed(providerType: String, failedMsg: String?) {
                super.onAdFailed(providerType, failedMsg)
            }

            override fun onAdFailedAll(failedMsg: String?) {
                super.onAdFailedAll(failedMsg)
            }

            override fun onAdClicked(providerType: String) {
                super.onAdClicked(providerType)
                callbackBannerClicked(providerType, mListener!!)
            }

            override fun onAdClose(providerType: String) {
                super.onAdClose(providerType)
                // Closing the banner clears the container before the outer listener is told.
                container.removeAllViews()
                callbackBannerClosed(providerType, mListener!!)
            }

            override fun onAdExpose(providerType: String) {
                super.onAdExpose(providerType)
                callbackBannerExpose(providerType, mListener!!)
            }

            override fun onStartDownload(providerType: String) {
                super.onStartDownload(providerType)
            }

            override fun onFinishDownload(providerType: String) {
                super.onFinishDownload(providerType)
            }

            override fun onStartInstall(providerType: String) {
                super.onStartInstall(providerType)
            }

            override fun onFinishInstall(providerType: String) {
                super.onFinishInstall(providerType)
            }

            override fun onLeftApp(providerType: String) {
                super.onLeftApp(providerType)
            }
        })
    }

    override fun destroyBannerAd() {

    }
}
