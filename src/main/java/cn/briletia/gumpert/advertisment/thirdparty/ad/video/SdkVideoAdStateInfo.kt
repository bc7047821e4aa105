/*
 * Serializable video ad state record holding platform and status codes plus an optional error that
 * defaults to null.
 */
package cn.briletia.gumpert.advertisment.thirdparty.ad.video

import java.io.Serializable

data class SdkVideoAdStateInfo(
        var platform: Int = 0,
        var status: Int = 0,
        var error: SdkVideoAdStateErrorInfo? = null) : Serializable
