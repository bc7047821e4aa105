/*
 * Fetches one page of withdrawal records; the page number is passed straight to the service.
 */
package cn.net.telridor.martin.model.repository

import cn.briletia.gumpert.common.model.APIResult
import cn.net.telridor.martin.model.beans.WithdrawalInfo
import cn.net.telridor.martin.net.GumpertRetrofitClient

internal class WithdrawalRecordsCall(
        private val page: Int
) : suspend () -> APIResult<WithdrawalInfo> {
    override suspend fun invoke(): APIResult<WithdrawalInfo> {
        return AccountRepository.executeResponse(
                GumpertRetrofitClient.accountService.getWithdrawalInfo(
                        page
                )
        )
    }
}
