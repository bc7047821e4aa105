/*
 * Fetches wallet info through the account service as an APIResult.
 */
package cn.net.telridor.martin.model.repository

import cn.briletia.gumpert.common.model.APIResult
import cn.net.telridor.martin.model.beans.WalletInfo
import cn.net.telridor.martin.net.GumpertRetrofitClient

internal class WalletInfoCall : suspend () -> APIResult<WalletInfo> {
    override suspend fun invoke(): APIResult<WalletInfo> {
        return AccountRepository.executeResponse(GumpertRetrofitClient.accountService.getWalletInfo())
    }
}
