/*
 * Manager singleton for the GDT platform: init sets a private flag, and isReady returns that flag.
 * Nothing in the object clears the flag, so once init has run, isReady stays true for the rest of
 * the process.
 */
package cn.briletia.gumpert.advertisment.thirdparty.gdt

import android.content.Context

import cn.briletia.gumpert.advertisment.thirdparty.BaseThirdPartyManager
import cn.briletia.gumpert.advertisment.thirdparty.callback.ThirdPartySdkInitCallback

object GDTAdSdkManager : BaseThirdPartyManager() {
    private var initSuccess = false
    override fun isReady(): Boolean {
        return initSuccess
    }

    override fun init(
        context: Context,
        appId: String,
        appName: String,
        initCallback: ThirdPartySdkInitCallback?
    ) {
        // only marks the manager as ready; no SDK call is made
        initSuccess = true
    }
}
