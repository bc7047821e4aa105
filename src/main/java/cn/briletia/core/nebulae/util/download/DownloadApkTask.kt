/*
 * Downloads a file from the given URL into DownloadApkUtil.mLastFilePath on the caller's
 * dispatcher, switching to Dispatchers.Main only for UI updates. It first runs prepareDownload on
 * Main, then creates the target file and executes a blocking Retrofit call. The response body is
 * streamed into the file chunk by chunk, and progress is posted to updateProgress in steps of more
 * than ten percent. A finished copy calls notifySuccess with the callback. An unsuccessful or
 * bodyless response, a failing request, or an exception while writing each end in notifyError on
 * Main.
 */
package cn.briletia.core.nebulae.util.download

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Call

internal suspend fun downloadApkTask(url: String, callBack: DownloadApkUtil.DownloadCallBack) {
    withContext(Dispatchers.Main) {
        prepareDownload()
    }
    val file = File(DownloadApkUtil.mLastFilePath)
    file.createNewFile()
    try {
        val call: Call<ResponseBody> = DownloadApiService.getInstance().downloadFile(url)
        // execute() blocks until the response arrives, which is why only the UI callbacks are
        // wrapped in withContext(Dispatchers.Main).
        val response = call.execute()
        val body = response.body()

        if (response.isSuccessful && body != null) {
            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null
            // errors while writing report the failure like request and close errors below
            try {
                inputStream = body.byteStream()
                outputStream = FileOutputStream(file)
                var downloadSum: Long = 0
                var len: Int
                val buff = ByteArray(8024)
                val sourceSize = body.contentLength()//目标文件大小
                inputStream.read(buff).also { len = it }
                var curProgress = 0
                while (len != -1) {
                    outputStream.write(buff, 0, len)
                    downloadSum += len.toLong()

                    // compute progress logic
                    val progress = (downloadSum * 100 / sourceSize).toInt()
                    // Progress is posted only once it exceeds the last posted value by more than
                    // ten: starting from 0, 11 is the first value sent, and the next must be 22 or
                    // higher.
                    if (progress > curProgress + 10) {
                        curProgress = (downloadSum * 100 / sourceSize).toInt()
                        withContext(Dispatchers.Main) {
                            updateProgress(curProgress)
                        }
                    }
                    inputStream.read(buff).also { len = it }
                }
                withContext(Dispatchers.Main) {
                    notifySuccess(callBack)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    notifyError()
                }
            } finally {
                inputStream?.close()
                outputStream?.close()
            }
        } else {
            withContext(Dispatchers.Main) {
                notifyError()
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        withContext(Dispatchers.Main) {
            notifyError()
        }
    }
}
