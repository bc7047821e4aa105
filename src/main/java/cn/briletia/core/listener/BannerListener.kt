/*
 * Banner events added to BaseListener; each callback defaults to doing nothing.
 */
package cn.briletia.core.listener

interface BannerListener : BaseListener {

    fun onAdLoaded(providerType: String) {}

    fun onAdClicked(providerType: String) {}

    fun onAdExpose(providerType: String) {}

    fun onAdClose(providerType: String) {}
}
