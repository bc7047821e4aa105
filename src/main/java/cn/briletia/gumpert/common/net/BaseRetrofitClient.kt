/*
 * Builds, for each subclass instance, one lazily created OkHttpClient and creates Retrofit
 * services on top of it. Logs go through Dog, and connects time out after 10 seconds. The
 * subclass's handleBuilder runs after these defaults, so it can add to them or replace them.
 */
package cn.briletia.gumpert.common.net

import cn.briletia.gumpert.common.BuildConfig
import cn.briletia.gumpert.common.utils.Dog
import com.hjq.gson.factory.GsonFactory
import java.io.UnsupportedEncodingException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

abstract class BaseRetrofitClient() {
    private val TIME_OUT = 10L
    protected abstract fun handleBuilder(builder: OkHttpClient.Builder)

    private val client: OkHttpClient by lazy {
        val builder = OkHttpClient.Builder()
        val loggingInterceptor = HttpLoggingInterceptor {
            try {
                Dog.d("OKHttp", it)
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
                Dog.d("OKHttp", it)
            }
        }
        // Debug builds log full request and response bodies, while other builds log only request
        // and response lines.
        if (BuildConfig.DEBUG) {
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        } else {
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
        }

        builder.addInterceptor(loggingInterceptor)
            .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
        // This runs once, on the first getService call, because the client is lazy.
        handleBuilder(builder)
        return@lazy builder.build()
    }

    /**
     * A new Retrofit is built on each call, but every service created from this instance shares
     * the same client.
     */
    fun <S> getService(serviceClass: Class<S>, baseUrl: String): S {
        val retrofit = Retrofit.Builder()
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(GsonFactory.getSingletonGson()))
            .baseUrl(baseUrl)
            .build()
        return retrofit.create(serviceClass)
    }
}
