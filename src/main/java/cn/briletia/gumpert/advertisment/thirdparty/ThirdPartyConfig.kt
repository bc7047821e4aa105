/*
 * Holds per-platform app ids; ThirdPartyAdSdkManager skips any platform whose id is null.
 */
package cn.briletia.gumpert.advertisment.thirdparty

class ThirdPartyConfig {
    var ttAppId: String? = null
    var gdtAppId: String? = null
}
