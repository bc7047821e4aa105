/*
 * Fetches one page of messages through the account service, with token-expiry handling from
 * executeResponse.
 */
package cn.net.telridor.martin.model.repository

import cn.briletia.gumpert.common.model.APIResult
import cn.net.telridor.martin.model.beans.MessageGroup
import cn.net.telridor.martin.net.GumpertRetrofitClient

internal class MessageListCall(
        private val page: Int
) : suspend () -> APIResult<MessageGroup> {
    override suspend fun invoke(): APIResult<MessageGroup> {
        return AccountRepository.executeResponse(GumpertRetrofitClient.accountService.getMessageList(page))
    }
}
