/*
 * Streams the response for url into the file at DownloadApkUtil.mLastFilePath through a blocking
 * call from DownloadApiService. The call runs on whatever dispatcher the caller uses, and the code
 * switches to Main only around the on-download callbacks. The target file is created before the
 * request, then the body is copied in 8024-byte chunks, with progress reported only after jumps of
 * more than ten points. Only onDownloadFinished receives callBack.
 */
package cn.briletia.gumpert.advertisment.util.download

import cn.briletia.core.nebulae.util.download.DownloadApiService

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Downloads url into DownloadApkUtil.mLastFilePath. Start, progress and finish are reported on the
 * main thread; any request, status or copy error goes to onDownloadFailed and removes the file.
 */
suspend fun downloadAPK(url: String, callBack: DownloadApkUtil.DownloadCallBack?) {
    /**
     * 输入流
     */
    var inStream: InputStream? = null

    /**
     * 输出流
     */
    var outStream: OutputStream? = null

    /**
     * 文件
     */
    var file: File?

    //开始记录
    withContext(Dispatchers.Main) { onDownloadPrepared() }
    // This runs outside the try, so a failure to create the file propagates to the caller instead
    // of reaching onDownloadFailed; an existing file is kept here and truncated when
    // FileOutputStream opens it.
    file = File(DownloadApkUtil.mLastFilePath)
    file.createNewFile()

    try {
        val downloadCall = DownloadApiService.getInstance().downloadFile(url)
        // execute() blocks the current thread, and nothing here moves it off the caller's
        // dispatcher.
        val response = downloadCall.execute()
        if (response.isSuccessful) {
            response.body()?.let { body ->
                try {
                    //获取文件流
                    inStream = body.byteStream()
                    outStream = FileOutputStream(file)
                    // The byte count declared by the server is the denominator of every progress
                    // value below.
                    val totalLen = body.contentLength()
                    var currentLen: Long = 0
                    var progress: Int
                    var lastProgress = 0

                    val buff = ByteArray(8024)
                    var readLen = inStream!!.read(buff)
                    while (readLen != -1) {
                        outStream!!.write(buff, 0, readLen)
                        currentLen += readLen.toLong()
                        // Multiplying before dividing keeps integer precision: 250 of 1000 bytes
                        // gives 100*250/1000 = 25.
                        progress = (100 * currentLen / totalLen).toInt()
                        // A report is sent only when progress exceeds the last report by more than
                        // ten (for example 11, 22, 33), so 100 may never be sent;
                        // onDownloadFinished follows the loop regardless.
                        if (progress > lastProgress + 10) {
                            lastProgress = progress
                            withContext(Dispatchers.Main) { onDownloadProgress(lastProgress) }
                        }
                        readLen = inStream!!.read(buff)
                    }

                    withContext(Dispatchers.Main) { onDownloadFinished(callBack) }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // The exception is rethrown after logging so the outer catch deletes the
                    // partial file and calls onDownloadFailed.
                    throw e
                } finally {
                    // Closing happens on success and failure alike; either stream may still be
                    // null if opening it failed.
                    inStream?.close()
                    outStream?.close()
                }
            } ?: throw IOException("empty body")
        } else {
            // A status outside the successful range becomes an exception, so it takes the same
            // failure path as I/O errors.
            throw IOException("HTTP " + response.code())
        }
    } catch (e: Exception) {
        e.printStackTrace()
        // Removes the file created above, so a partial copy is not left at mLastFilePath.
        file.delete()
        withContext(Dispatchers.Main) {
            onDownloadFailed()
        }
    }

}
