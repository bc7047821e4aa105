/*
 * Supplies one lazily created Retrofit service for the ad API. It points at the online or test
 * host and uses an OkHttp client whose interceptor compresses and signs each request.
 */
package cn.briletia.core.nebulae.net

import cn.briletia.core.base.net.BaseRetrofitClient
import cn.briletia.core.base.net.ConstantParam
import cn.briletia.core.manager.NebulaeManager

import okhttp3.OkHttpClient

object NebulaeRetrofitClient : BaseRetrofitClient() {
    /**
     * The host is chosen on first access; changing NebulaeManager.isOnLine afterwards does not
     * switch hosts for this service.
     */
    val service: NebulaeApiService by lazy {
        getService(
            NebulaeApiService::class.java,
            if (NebulaeManager.isOnLine) ConstantParam.ONLINE_HOST else ConstantParam.TEST_HOST
        )
    }

    override fun handleBuilder(builder: OkHttpClient.Builder) {
        // Adds the signing and gzip interceptor to the builder passed in, so requests made through
        // this client carry it.
        builder.addInterceptor(NebulaeRequestInterceptor())
    }
}
