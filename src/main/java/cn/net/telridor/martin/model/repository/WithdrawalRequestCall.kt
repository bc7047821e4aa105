/*
 * Submits a withdrawal amount for an account id; only the status counts, data is ignored.
 */
package cn.net.telridor.martin.model.repository

import cn.briletia.gumpert.common.model.APIResult
import cn.net.telridor.martin.net.GumpertRetrofitClient

internal class WithdrawalRequestCall(
    private val amount: Float, private val accountId: Int
) : suspend () -> APIResult<Any> {
    override suspend fun invoke(): APIResult<Any> = AccountRepository.executeResponseIgnoreData(
        GumpertRetrofitClient.accountService.requestWithdrawal(amount, accountId)
    )
}
