package cn.briletia.core.config

import android.view.View
import cn.briletia.core.base.imageloader.AdImageLoader
import cn.briletia.core.base.imageloader.DefaultImageLoader

/**
 * Settings the app gives the ad SDK.
 */
object NebulaeAdConfig {

    /** Ad position ids by alias: ad_splash, ad_banner, ad_inter, ad_native_express, ad_reward */
    var mAdIdMap: MutableMap<String, String> = mutableMapOf()

    /** Fetch timeout in ms; 0 or less turns it off */
    var maxFetchDelay: Long = 5000L

    /** Channel sent as "appstore" */
    var mAppstore: String = ""

    /** Image loader set by the app; without one the Glide based default is used */
    var customImageLoader: AdImageLoader? = null

    val mImageLoader: AdImageLoader?
        get() = customImageLoader ?: DefaultImageLoader()

    internal var debug = false

    fun isDebug(): Boolean = debug

    object Splash {
        var width: Int? = null
        var height: Int? = null
        private var mLogLayout: View? = null

        /** App logo shown under the half screen splash ad */
        val logLayout: View?
            get() = mLogLayout

        fun setLogLayout(view: View?) {
            mLogLayout = view
        }
    }

    object Banner {
        /** dp */
        var width: Int? = null
        var height: Int? = null
        /** ms between banner pages */
        var slideIntervalTime: Int = 5000
    }

    object NativeExpress {
        var width: Int? = null
        var height: Int? = null
    }

    object Inter {
        var width: Int? = null
    }
}
