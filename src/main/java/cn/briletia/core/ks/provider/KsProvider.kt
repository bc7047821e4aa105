/*
 * Holds per-format ad settings as mutable singletons nested in a provider that extends the splash
 * provider; each object reads its sizes from NebulaeAdConfig once, when it is first used, falls
 * back to a fixed value when a size is null, and callers can then overwrite the values before
 * requesting ads.
 */
package cn.briletia.core.ks.provider

import cn.briletia.core.config.NebulaeAdConfig

import com.bykv.vk.openvk.TTVfConstant

open class KsProvider : KsProviderSplash() {

    object Splash {
        var maxFetchDelay: Long = NebulaeAdConfig.maxFetchDelay
        /**
         * Falls back to 1080 wide and, on the next line, 1920 tall when the config leaves the
         * splash size null.
         */
        internal var imageAcceptedSizeWidth = NebulaeAdConfig.Splash.width ?: 1080
        internal var imageAcceptedSizeHeight = NebulaeAdConfig.Splash.height ?: 1920
        var isExpress = false
    }

    object Banner {
        internal var expressViewAcceptedSizeWidth = NebulaeAdConfig.Banner.width ?: 0
        internal var expressViewAcceptedSizeHeight = NebulaeAdConfig.Banner.height ?: 0
        var supportDeepLink = true
        var slideIntervalTime = NebulaeAdConfig.Banner.slideIntervalTime
    }

    object NativeExpress {
        var expressViewAcceptedSizeWidth = NebulaeAdConfig.NativeExpress.width ?: 0
        var expressViewAcceptedSizeHeight = NebulaeAdConfig.NativeExpress.height ?: 0
        var supportDeepLink = true

        /**
         * Truncates toward zero, so 320.9 becomes 320; the values are stored as given, without
         * dp-to-pixel conversion.
         */
        fun setExpressViewAcceptedSize(widthDp: Float, heightDp: Float) {
            expressViewAcceptedSizeWidth = widthDp.toInt()
            expressViewAcceptedSizeHeight = heightDp.toInt()
        }
    }

    object Inter {
        internal var expressViewAcceptedSizeWidth = NebulaeAdConfig.Inter.width ?: -1
        internal var expressViewAcceptedSizeHeight = NebulaeAdConfig.Inter.width ?: -1
        var isExpress = true
        var supportDeepLink = true
        var ritScenes: TTVfConstant.RitScenes? = null
        var orientation = 1
    }

    object Reward {
        var isShowLandscape = false
    }

    object FullVideo {
        var isShowLandscape = false
    }
}
