/*
 * Serializable error code and description for a video ad state, both defaulted so no-argument
 * construction works.
 */
package cn.briletia.gumpert.advertisment.thirdparty.ad.video

import java.io.Serializable

data class SdkVideoAdStateErrorInfo(
        var code: Int = 0,
        var desc: String = "") : Serializable
