/*
 * Sends the unregister request and returns its status; response data is ignored.
 */
package cn.net.telridor.martin.model.repository

import cn.briletia.gumpert.common.model.APIResult
import cn.net.telridor.martin.net.GumpertRetrofitClient

internal class UnregisterCall : suspend () -> APIResult<Any> {
    override suspend fun invoke(): APIResult<Any> {
        return AccountRepository.executeResponseIgnoreData(GumpertRetrofitClient.accountService.unregister())
    }
}
