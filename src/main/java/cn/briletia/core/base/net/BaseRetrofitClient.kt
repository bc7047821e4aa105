/*
 * Builds Retrofit service proxies with Gson conversion over an OkHttp client that subclasses
 * customise through handleBuilder; a BASIC logger and a 10-second connect timeout are then added.
 */
package cn.briletia.core.base.net

import cn.briletia.gumpert.common.utils.Dog
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

abstract class BaseRetrofitClient {

    companion object {
        private const val TIME_OUT = 10
    }

    /**
     * A new OkHttpClient is built on each getService call.
     */
    private fun getClient(): OkHttpClient {
        val builder:OkHttpClient.Builder = OkHttpClient.Builder()
        val logging = HttpLoggingInterceptor { message ->
            try {
                // If Dog.i throws, the stack trace is printed and the exception message is logged
                // instead.
                Dog.i(message)
            } catch (e: Exception) {
                e.printStackTrace()
                Dog.i(e.message.toString())
            }
        }
        logging.level = HttpLoggingInterceptor.Level.BASIC
        // This runs before the logger is added, so any interceptors the subclass adds come earlier
        // in the chain.
        handleBuilder(builder)
        builder.addInterceptor(logging).connectTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
        return builder.build()
    }

    protected abstract fun handleBuilder(builder:OkHttpClient.Builder)

    fun <S> getService(serviceClass: Class<S>, baseUrl:String): S {

            val retrofit: Retrofit = Retrofit.Builder()
                .client(getClient())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .build()
            return retrofit.create(serviceClass)
    }
}
