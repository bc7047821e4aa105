/*
 * Retrofit client for the app host. Each API service is created lazily on first access, all
 * against Hosts.host. Every OkHttp request passes through RequestHeaderInterceptor, which copies
 * each key of the header JSON into a request header.
 */
package cn.net.telridor.martin.net

import cn.briletia.gumpert.common.net.BaseRetrofitClient
import cn.net.telridor.martin.consts.Hosts
import cn.net.telridor.martin.net.services.AccountApiService
import cn.net.telridor.martin.net.services.AppConfigApiService
import cn.net.telridor.martin.net.services.HomeApiService
import cn.net.telridor.martin.net.services.MineApiService
import cn.net.telridor.martin.utils.RequestHeaderJsonUtil
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import org.json.JSONObject

object GumpertRetrofitClient : BaseRetrofitClient() {

    /**
     * by lazy builds each service once, on first use, in a thread-safe way.
     */
    val accountService: AccountApiService by lazy { getService(AccountApiService::class.java, Hosts.host) }

    val appCommonService: AppConfigApiService by lazy { getService(AppConfigApiService::class.java, Hosts.host) }

    val homepageService: HomeApiService by lazy { getService(HomeApiService::class.java, Hosts.host) }

    val minePageService: MineApiService by lazy { getService(MineApiService::class.java, Hosts.host) }

    override fun handleBuilder(builder: OkHttpClient.Builder) {
        builder.addInterceptor(RequestHeaderInterceptor())
    }

    /**
     * 每个请求带上 RequestHeaderJsonUtil 生成的 X-Briletia-* 请求头（含登录 token）
     */
    private class RequestHeaderInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val builder = chain.request().newBuilder()
            val json = RequestHeaderJsonUtil.getParamsJson()
            // An empty JSON string adds no headers; a non-JSON string makes JSONObject throw
            // JSONException out of intercept.
            if (json.isNotEmpty()) {
                val headers = JSONObject(json)
                for (name in headers.keys()) {
                    // header replaces any header of the same name, and optString turns non-string
                    // values into text.
                    builder.header(name, headers.optString(name))
                }
            }
            return chain.proceed(builder.build())
        }
    }
}
