/*
 * Wraps the homepage endpoints as suspend functions that return APIResult. Each one runs inside
 * safeApiCall, gets homepageService from GumpertRetrofitClient, makes one request and passes the
 * response to executeResponse, whose value becomes the result.
 */
package cn.net.telridor.martin.model.repository

import cn.briletia.gumpert.common.model.APIResult
import cn.net.telridor.martin.model.beans.HomeArticleGroup
import cn.net.telridor.martin.model.beans.HomePageInfo
import cn.net.telridor.martin.net.GumpertRepository
import cn.net.telridor.martin.net.GumpertRetrofitClient

/**
 * 首页
 */
object HomeRepository : GumpertRepository() {
    /**
     * 资讯接口
     */
    suspend fun requestHomePageArticles(id: Int, page: Int): APIResult<HomeArticleGroup> = safeApiCall {
        // The service lookup sits inside the safeApiCall block together with the request.
        val homepageService = GumpertRetrofitClient.homepageService
        // Every argument is sent as a string and the page size is fixed at 10, so id 3 and page 2
        // send "3", "2", "10".
        val response = homepageService.getHomeArticles(id.toString(), page.toString(), "10")
        executeResponse(response)
    }

    /**
     * 首页信息接口，readCache 不参与请求
     */
    suspend fun requestHomePageInfo(
        cityId: String,
        readCache: Boolean = false,
    ): APIResult<HomePageInfo> = safeApiCall {
        val homepageService = GumpertRetrofitClient.homepageService
        val response = homepageService.getHomeArticlePageInfo(cityId)
        executeResponse(response)
    }
}
