/*
 * Exposes three suspend calls on the app common service (token info, keyword search and tab info),
 * each built the same way: the service call runs inside the inherited safeApiCall block and the
 * result comes back to callers as an APIResult of the matching bean.
 */
package cn.net.telridor.martin.model.repository

import cn.briletia.gumpert.common.model.APIResult
import cn.net.telridor.martin.model.beans.AppConfig
import cn.net.telridor.martin.model.beans.KeyWordSearchResult
import cn.net.telridor.martin.model.beans.TokenResponse
import cn.net.telridor.martin.net.GumpertRepository
import cn.net.telridor.martin.net.GumpertRetrofitClient

// Responses are unwrapped through AccountRepository's executeResponse.
object AppConfigRepository : GumpertRepository() {

    /**
     * cityId and token are passed to getTokenInfo as the named arguments city_id and token.
     */
    suspend fun requestTokenInfo(cityId: Int, token: String): APIResult<TokenResponse> =
        safeApiCall {
            AccountRepository.executeResponse(
                GumpertRetrofitClient.appCommonService.getTokenInfo(city_id = cityId, token = token)
            )
        }

    /**
     * type and key_word are forwarded unchanged to getGoodsSearchResult.
     */
    suspend fun requestKeyWordSearch(type: Int, key_word: String): APIResult<KeyWordSearchResult> = safeApiCall {
        AccountRepository.executeResponse(
            GumpertRetrofitClient.appCommonService.getGoodsSearchResult(
                type = type,
                key_word = key_word
            )
        )
    }

    /**
     * Unlike the calls above, cityId is passed to getTabInfo by position.
     */
    suspend fun requestTabInfo(cityId:Int): APIResult<AppConfig> = safeApiCall {
        AccountRepository.executeResponse( GumpertRetrofitClient.appCommonService.getTabInfo(cityId))
    }
}
