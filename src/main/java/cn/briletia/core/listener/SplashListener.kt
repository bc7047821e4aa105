/*
 * Splash events added to BaseListener; each callback defaults to doing nothing.
 */
package cn.briletia.core.listener

interface SplashListener : BaseListener {

    fun onAdLoaded(providerType: String) {}

    fun onAdClicked(providerType: String) {}

    fun onAdExposure(providerType: String) {}

    fun onAdDismissed(providerType: String) {}
}
