/*
 * Defines what every platform manager must offer: a readiness check and an initialization taking
 * an app id, an app name and an optional result callback.
 */
package cn.briletia.gumpert.advertisment.thirdparty

import android.content.Context

import cn.briletia.gumpert.advertisment.thirdparty.callback.IAdSdkRequestManager
import cn.briletia.gumpert.advertisment.thirdparty.callback.ThirdPartySdkInitCallback

abstract class BaseThirdPartyManager : IAdSdkRequestManager {
    abstract fun isReady(): Boolean
    abstract fun init(
        context: Context,
        appId: String,
        appName: String,
        initCallback: ThirdPartySdkInitCallback? = null
    )

}
