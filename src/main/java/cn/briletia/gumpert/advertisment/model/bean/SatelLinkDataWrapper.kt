/*
 * One entry of a mixed list, where type says whether it holds a plain data item or an ad, kept in
 * one of three nullable fields.
 */
package cn.briletia.gumpert.advertisment.model.bean

import cn.briletia.core.nebulae.model.bean.NebulaeNativeAd
import java.io.Serializable

data class SatelLinkDataWrapper<T>(
        var type: DataType = DataType.DATA,
        var data: T? = null,
        var satelLinkAd: SatelLinkAd? = null,
        var nativeAd: NebulaeNativeAd? = null
) : Serializable
