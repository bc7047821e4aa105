/*
 * Interstitial events added to BaseListener, including video caching and completion; each callback
 * defaults to doing nothing.
 */
package cn.briletia.core.listener

interface InterListener : BaseListener {

    fun onAdLoaded(providerType: String) {}

    fun onAdClicked(providerType: String) {}

    fun onAdShow(providerType: String) {}

    fun onAdClose(providerType: String) {}

    fun onAdVideoCached(providerType: String) {}

    fun onAdVideoComplete(providerType: String) {}
}
