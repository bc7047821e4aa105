/*
 * Suspending block that clears the download notifications through cancelNotify.
 */
package cn.briletia.gumpert.advertisment.util.download

internal class DownloadCancelTask :    suspend ()->Unit {

    override suspend fun invoke() {
        DownloadApkUtil.cancelNotify()
    }

}
