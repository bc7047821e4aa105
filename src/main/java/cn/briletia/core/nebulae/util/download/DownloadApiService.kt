package cn.briletia.core.nebulae.util.download

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Streams a file from an absolute URL.
 */
interface DownloadApiService {

    @Streaming
    @GET
    fun downloadFile(@Url url: String): Call<ResponseBody>

    companion object {
        private val service: DownloadApiService by lazy {
            // every call passes an absolute URL, so the base URL is never used
            Retrofit.Builder().baseUrl("http://localhost/").build().create(DownloadApiService::class.java)
        }

        fun getInstance(): DownloadApiService = service
    }
}
