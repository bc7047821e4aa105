/*
 * Runs NebulaeConfigCall through safeApiCall. The callback receives either the ConfigsGroup or the
 * error message, so the callback must tell them apart by type.
 */
package cn.briletia.core.nebulae.net.repository

import cn.briletia.core.base.net.APIResult
import cn.briletia.core.config.AdProviderType
import okhttp3.FormBody

/**
 * 获取广告配置
 * @param callback 回调
 * @param position 广告位
 * @param requestBody 参数
 * @param reqId 请求id
 */
internal class NebulaeConfigRequest(
    private val callback: (data: Any) -> Unit,
    private val position: String,
    private val requestBody: FormBody,
    private val reqId: String
) : suspend () -> Unit {
    override suspend fun invoke() {
        val result = NebulaeRepository.safeApiCall(
            call = NebulaeConfigCall(position, requestBody)
        )
        if (result is APIResult.Success) {
            // The request id is stored under the requested position and under each Nebula entry's
            // own position, so mReqId maps both to this request.
            NebulaeRepository.mReqId[position] = reqId
            result.data.forEach {
                if (it.sdk == AdProviderType.Nebula.value) {
                    NebulaeRepository.mReqId[it.position] = reqId
                }
            }
            callback.invoke(result.data)
        }
        if (result is APIResult.Error) {
            callback.invoke(result.exception.msg)
        }
    }
}
