/*
 * downApk cancels a running download and picks a new file path. It uses the app's external
 * downloads dir, falling back to internal files. It then starts downloadApkTask on IO.
 * mLastFilePath is the shared state: notifySuccess installs that file and notifyError deletes it,
 * so the path must be set before the task starts.
 */
package cn.briletia.core.nebulae.util.download

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Environment
import androidx.core.content.FileProvider
import cn.briletia.core.manager.NebulaeManager
import cn.briletia.gumpert.common.utils.Dog
import cn.briletia.core.utils.ToastUtils
import cn.briletia.gumpert.common.coroutines.AppScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Downloads the APK of a download ad, then opens the installer. One download at a time.
 */
object DownloadApkUtil {

    var mLastFilePath = ""
    private var mJob: Job? = null

    interface DownloadCallBack {
        fun onDownloadStart()
        fun onDownloadFinish()
        fun onInstallStart()
        fun onInstallFinish()
    }

    fun downApk(url: String, callBack: DownloadCallBack) {
        if (mJob?.isActive == true) {
            mJob?.cancel()
        }
        val dir = NebulaeManager.mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: NebulaeManager.mContext.filesDir
        dir.mkdirs()
        // A millisecond timestamp names each file, so each call writes to a new path.
        mLastFilePath = File(dir, "${System.currentTimeMillis()}.apk").path
        mJob = AppScope.launch(Dispatchers.IO) { downloadApkTask(url, callBack) }
        // onDownloadStart runs after the launch, so the IO task may already be downloading when it
        // fires.
        callBack.onDownloadStart()
    }
}

internal fun prepareDownload() {
    ToastUtils.showToast(NebulaeManager.mContext, "开始下载")
}

internal fun updateProgress(progress: Int) {
    Dog.d("下载进度 $progress%")
}

/**
 * The APK is complete: open the installer and report the install once the system adds the package.
 */
internal fun notifySuccess(callBack: DownloadApkUtil.DownloadCallBack) {
    callBack.onDownloadFinish()
    val context = NebulaeManager.mContext
    // The authority is the package name plus ".fileprovider", which must match a FileProvider
    // declared by the app.
    val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", File(DownloadApkUtil.mLastFilePath))
    val intent = Intent(Intent.ACTION_VIEW)
        .setDataAndType(uri, "application/vnd.android.package-archive")
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
    // Registered before the installer opens so the package-added broadcast can't be missed. It
    // unregisters on the first one, so onInstallFinish runs at most once per install.
    context.registerReceiver(object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            context.unregisterReceiver(this)
            callBack.onInstallFinish()
        }
    }, IntentFilter(Intent.ACTION_PACKAGE_ADDED).apply { addDataScheme("package") })
    context.startActivity(intent)
    callBack.onInstallStart()
}

internal fun notifyError() {
    // Deletes the partial file at the current path. delete returns false without error if the file
    // was never created.
    File(DownloadApkUtil.mLastFilePath).delete()
    ToastUtils.showToast(NebulaeManager.mContext, "下载失败")
}
