/*
 * Declares two Retrofit suspend calls under v5/base rather than the api/auto paths used elsewhere:
 * launch config by city and articles by classify id. Every value, page numbers included, is passed
 * as a String.
 */
package cn.net.telridor.martin.net.services

import cn.briletia.gumpert.common.net.APIResponse
import cn.net.telridor.martin.model.beans.HomeArticleGroup
import cn.net.telridor.martin.model.beans.HomePageInfo
import retrofit2.http.GET
import retrofit2.http.Query

interface HomeApiService {

    @GET("v5/base/launch_config")
    suspend fun getHomeArticlePageInfo(
        @Query("city_id") city_id: String
    ): APIResponse<HomePageInfo>

    @GET("v5/base/article_news_classify")
    suspend fun getHomeArticles(
        @Query("classify_id") classify_id: String,
        @Query("page") page: String,
        @Query("page_size") page_size: String
    ): APIResponse<HomeArticleGroup>

}
