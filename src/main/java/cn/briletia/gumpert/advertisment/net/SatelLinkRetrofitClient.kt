/*
 * Provides the single, lazily created ad service, pointed at the test or live host, on an OkHttp
 * client that keeps persisted cookies and runs the signing interceptor.
 */
package cn.briletia.gumpert.advertisment.net

import cn.briletia.gumpert.advertisment.SatelLinkManager
import cn.briletia.gumpert.common.base.BaseApplication
import cn.briletia.gumpert.common.net.BaseRetrofitClient
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import okhttp3.OkHttpClient

object SatelLinkRetrofitClient : BaseRetrofitClient() {

    val service: SatelLinkApiService by lazy {
        // The environment is checked only on the first access of service; switching environment
        // later does not change the host of the service already built.
        getService(SatelLinkApiService::class.java, if (SatelLinkManager.isInTestEnv()) {
            ConstantParam.TEST_HOST
        } else {
            ConstantParam.ONLINE_HOST
        })
    }

    private val cookieJar: PersistentCookieJar by lazy {
        PersistentCookieJar(SetCookieCache(),
                SharedPrefsCookiePersistor(BaseApplication.CONTEXT))
    }

    override fun handleBuilder(builder: OkHttpClient.Builder) {
        builder.cookieJar(cookieJar).addInterceptor(SatelLinkRequestInterceptor())
    }
}
