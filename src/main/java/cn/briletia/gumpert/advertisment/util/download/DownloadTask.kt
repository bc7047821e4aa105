/*
 * Wraps a download as a suspending function value that DownloadApkUtil can launch. It also
 * provides shorthand suspend functions, each of which runs one notification or callback task for a
 * download stage.
 */
package cn.briletia.gumpert.advertisment.util.download

import kotlinx.coroutines.CoroutineScope

/**
 * DownloadApkUtil 启动的下载协程体
 */
internal class DownloadTask(
    private val url: String,
    private val callBack: DownloadApkUtil.DownloadCallBack?
) : suspend (CoroutineScope) -> Unit {

    /**
     * The given scope is not read; the work is downloadAPK with the url and callback stored at
     * construction.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        downloadAPK(url, callBack)
    }
}

/**
 * Each shorthand builds a new task and runs it at once in the caller's coroutine.
 */
internal suspend fun onDownloadPrepared() = DownloadSendNotifyTask().invoke()

internal suspend fun onDownloadProgress(progress: Int) = DownloadProgressTask(progress).invoke()

internal suspend fun onDownloadFinished(callBack: DownloadApkUtil.DownloadCallBack?) = DownloadFinishTask(callBack).invoke()

internal suspend fun onDownloadFailed() = DownloadCancelTask().invoke()
