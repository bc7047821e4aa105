/*
 * Suspending block that creates and shows the first download progress notification.
 */
package cn.briletia.gumpert.advertisment.util.download

internal class DownloadSendNotifyTask :    suspend ()->Unit {

    override suspend fun invoke() {
        DownloadApkUtil.sendNotify()
    }

}
