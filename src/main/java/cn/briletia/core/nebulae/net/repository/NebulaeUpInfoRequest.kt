/*
 * Posts an event report for a position to the Nebula statistics path. The result of safeApiCall is
 * ignored, so a failed report is not passed back to the caller.
 */
package cn.briletia.core.nebulae.net.repository

import cn.briletia.core.config.AdProviderLoader
import cn.briletia.core.config.AdProviderType
import cn.briletia.core.nebulae.net.NebulaeRetrofitClient
import okhttp3.FormBody

/**
 * 上报广告事件
 * @param position 位置id
 * @param requestBody 参数
 */
internal class NebulaeUpInfoRequest(
    private val position: String,
    private val requestBody: FormBody
) : suspend () -> Unit {
    override suspend fun invoke() {
        NebulaeRepository.safeApiCall {
            NebulaeRetrofitClient.service.upInfo(
                "sdk/statistics/${AdProviderLoader.getProvider(AdProviderType.Nebula.value)?.appId}/$position",
                requestBody
            )
            // The upInfo reply is not used; the block's value comes from
            // executeResponseIgnoreData(Unit).
            NebulaeRepository.executeResponseIgnoreData(Unit)
        }
    }
}
