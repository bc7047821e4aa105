/*
 * Starts platform setup from a ThirdPartyConfig: each app id is handled only when it is non-null,
 * and the GDT id is passed with the app name to GDTAdSdkManager.init.
 */
package cn.briletia.gumpert.advertisment.thirdparty

import android.content.Context

import cn.briletia.gumpert.advertisment.thirdparty.gdt.GDTAdSdkManager

object ThirdPartyAdSdkManager {
    fun init(context: Context, appName: String, config: ThirdPartyConfig) {
        config.ttAppId?.let {
            // no SDK is initialized for this platform
        }
        config.gdtAppId?.let {
            GDTAdSdkManager.init(context, it, appName)
        }
    }
}
