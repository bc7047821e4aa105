/*
 * Submits a new withdrawal account name and number and returns the edit response wrapped in an
 * APIResult.
 */
package cn.net.telridor.martin.model.repository

import cn.briletia.gumpert.common.model.APIResult
import cn.net.telridor.martin.model.beans.WithdrawalAccountEditResponse
import cn.net.telridor.martin.net.GumpertRetrofitClient

internal class UpdateWithdrawalAccountCall(
    private val name: String, private val accountNumber: String
) : suspend () -> APIResult<WithdrawalAccountEditResponse> {
    override suspend fun invoke(): APIResult<WithdrawalAccountEditResponse> = AccountRepository.executeResponse(
        GumpertRetrofitClient.accountService.updateWithdrawalAccount(name, accountNumber)
    )
}
