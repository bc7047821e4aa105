package cn.briletia.gumpert.advertisment.util.download

import kotlin.jvm.internal.Ref

internal class DownloadProgressTask(private val percent:Ref.IntRef) :    suspend ()->Unit {

    override suspend fun invoke() {
        DownloadApkUtil.updateNotify(percent.element)
    }
}
