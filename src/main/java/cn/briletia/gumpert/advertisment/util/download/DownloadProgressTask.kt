/*
 * Suspending block that writes its fixed percent into the download notification's progress bar.
 */
package cn.briletia.gumpert.advertisment.util.download

internal class DownloadProgressTask(private val percent: Int) :    suspend ()->Unit {

    override suspend fun invoke() {
        DownloadApkUtil.updateNotify(percent)
    }
}
