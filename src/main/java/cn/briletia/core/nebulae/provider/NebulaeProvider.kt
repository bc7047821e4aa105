/*
 * Ends the provider class chain and holds mutable splash fetch-delay (3000 ms) and banner
 * slide-interval settings.
 */
package cn.briletia.core.nebulae.provider

import cn.briletia.core.config.NebulaeAdConfig

open class NebulaeProvider : NebulaeProviderSplash() {
    object Splash {
        var maxFetchDelay = 3 * 1000L
    }

    object Banner {
        var slideIntervalTime = NebulaeAdConfig.Banner.slideIntervalTime
    }
}
