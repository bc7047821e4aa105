/*
 * Declares Retrofit suspend calls for the mine page config by city id and for the user's medals,
 * whose payload is left untyped as Any.
 */
package cn.net.telridor.martin.net.services

import cn.briletia.gumpert.common.net.APIResponse
import cn.net.telridor.martin.model.beans.MinePageConfig
import retrofit2.http.GET
import retrofit2.http.Query

interface MineApiService {

    @GET("api/auto/my")
    suspend fun getMinePageConfig(
        @Query("city_id") city_id: Int
    ): APIResponse<MinePageConfig>

    @GET("api/auto/user/medal")
    suspend fun getMedal(

    ): APIResponse<Any>



}
