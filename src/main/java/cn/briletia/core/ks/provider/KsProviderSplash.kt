/*
 * Loads a splash ad through the kwad SDK, shows it later, and reports each stage to a
 * SplashListener through the parent's callback helpers. loadOnlySplashAd stores the activity,
 * alias, provider type and listener, builds a KsScene from the id and keeps the loaded ad.
 * showSplashAd reads that shared state, so it must follow a successful load.
 */
package cn.briletia.core.ks.provider

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import cn.briletia.core.listener.SplashListener
import cn.briletia.core.manager.KsSetting
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsScene
import com.kwad.sdk.api.KsSplashScreenAd
import com.kwad.sdk.api.model.SplashAdExtraData

abstract class KsProviderSplash : KsProviderReward() {
    /**
     * Null until onSplashScreenAdLoad delivers a non-null ad; while it is null, showSplashAd
     * returns false.
     */
    private var mSplashScreenAd: KsSplashScreenAd? = null
    private lateinit var mActivity: Activity
    private lateinit var mAlias: String
    private lateinit var mAdProviderType: String
    private lateinit var mListener: SplashListener
    override fun loadOnlySplashAd(activity: Activity, adProviderType: String, alias: String, id: String, cancel_shake: Boolean?, listener: SplashListener) {
        mListener = listener
        mActivity = activity
        mAlias = alias
        mAdProviderType = adProviderType
        // An empty id fails at once, before the start-request callback, so the listener sees no
        // start for it.
        if (id.isEmpty()) {
            callbackSplashFailed(adProviderType, alias, listener, null, "请求id为空")
            return
        }
        callbackSplashStartRequest(adProviderType, alias, listener)
        val splashAdExtraData = SplashAdExtraData()
        // A null cancel_shake counts as false, so shake and rotate both stay enabled unless true
        // is passed.
        splashAdExtraData.disableShakeStatus = cancel_shake ?: false
        splashAdExtraData.disableRotateStatus = cancel_shake ?: false
        // The id must be numeric, because toLong throws on any other text.
        val scene = KsScene.Builder(id.toLong())
                .setBackUrl("ksad://returnback")
                .setSplashExtraData(splashAdExtraData)
                .build()
        // When KsSetting.mKsManager is null the load is skipped, and no callback follows the
        // start-request one.
        KsSetting.mKsManager?.loadSplashScreenAd(scene, object : KsLoadManager.SplashScreenAdListener{
            override fun onError(code: Int, msg: String?) {
                callbackSplashFailed(adProviderType, alias, listener, code, msg)
            }

            override fun onRequestResult(adNumber: Int) {}

            override fun onSplashScreenAdLoad(splashScreenAd: KsSplashScreenAd?) {
                if (splashScreenAd == null) callbackSplashFailed(adProviderType, alias, listener, null, "请求成功，但是返回的广告为null")
                else {
                    mSplashScreenAd = splashScreenAd
                    callbackSplashLoaded(adProviderType, alias, listener)
                }
            }
        })
    }

    override fun showSplashAd(container: ViewGroup): Boolean {
        val splashView: View? = mSplashScreenAd?.getView(mActivity, object : KsSplashScreenAd.SplashScreenAdInteractionListener {
            override fun onAdClicked() = callbackSplashClicked(mAdProviderType, mListener)

            override fun onAdShowError(code: Int, msg: String) = callbackSplashFailed(mAdProviderType, mAlias, mListener, code, msg)

            override fun onAdShowEnd() = callbackSplashDismiss(mAdProviderType, mListener)

            override fun onAdShowStart() = callbackSplashExposure(mAdProviderType, mListener)

            // Skipping and a natural end both report dismiss, so the listener can't tell them
            // apart.
            override fun onSkippedAd() = callbackSplashDismiss(mAdProviderType, mListener)

            override fun onDownloadTipsDialogShow() = callbackStartDownload(mAdProviderType, mListener)

            override fun onDownloadTipsDialogDismiss() {}
            override fun onDownloadTipsDialogCancel() {}
        })

        // False means no ad was loaded or no view came back, and the container is left unchanged.
        if (splashView == null) return false
        container.addView(splashView)
        return true
    }

}
