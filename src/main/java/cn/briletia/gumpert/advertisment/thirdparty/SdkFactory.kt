/*
 * Resolves an integer platform code to its manager singleton, or returns null when the code
 * matches no SdkPlatform.
 */
package cn.briletia.gumpert.advertisment.thirdparty

import cn.briletia.gumpert.advertisment.thirdparty.gdt.GDTAdSdkManager

object SdkFactory {
    fun getSdkManager(platformCode: Int): BaseThirdPartyManager? {
        val platform = SdkPlatform.getPlatformByCode(platformCode)
        if (platform != null) {
            return getSdkManager(platform)
        }
        return null
    }

    /**
     * This when is used as an expression with no else branch, so it must cover every SdkPlatform
     * value, and a new platform needs a branch here before the code compiles.
     */
    private fun getSdkManager(platform: SdkPlatform): BaseThirdPartyManager {
        return when (platform) {
            SdkPlatform.GDT -> GDTAdSdkManager
        }

    }
}
