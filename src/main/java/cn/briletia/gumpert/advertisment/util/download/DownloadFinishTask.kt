/*
 * Suspending block that switches the notification to tap-to-install, then reports download
 * finished to the optional callback.
 */
package cn.briletia.gumpert.advertisment.util.download

internal class DownloadFinishTask(private val callBack: DownloadApkUtil.DownloadCallBack?) : suspend () -> Unit {
    override suspend fun invoke() {
        DownloadApkUtil.finishNotify()
        callBack?.onDownLoadFinish()
    }


}
