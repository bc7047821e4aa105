/*
 * Declares Retrofit suspend calls for config/init by city, keyword search by type, and looking up
 * a clipboard token by city. Each result comes wrapped in APIResponse, and every input travels as
 * a query parameter.
 */
package cn.net.telridor.martin.net.services

import cn.briletia.gumpert.common.net.APIResponse
import cn.net.telridor.martin.model.beans.AppConfig
import cn.net.telridor.martin.model.beans.KeyWordSearchResult
import cn.net.telridor.martin.model.beans.TokenResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface AppConfigApiService {

    @GET("api/auto/config/init")
    suspend fun getTabInfo(
        @Query("city_id") city_id: Int
    ): APIResponse<AppConfig>

    @GET("api/auto/search/rc")
    suspend fun getGoodsSearchResult(
        @Query("type") type : Int,
        @Query("key_word") key_word: String
    ): APIResponse<KeyWordSearchResult>


    @GET("api/auto/clipboard/token")
    suspend fun getTokenInfo(
        @Query("city_id") city_id : Int,
        @Query("token") token: String
    ): APIResponse<TokenResponse>

}
