/*
 * Downloads an APK in the background, shows a custom progress notification, and starts the system
 * installer when the finished notification is tapped. downApk checks the install permission on
 * Android O and later, then downloadAPK cancels any running job, picks a timestamped file path and
 * launches DownloadTask on the IO dispatcher. The job, callback, notification views and last file
 * path are singleton state, which the two receivers read later. The notification helpers must
 * begin with sendNotify, because updateNotify and finishNotify reuse the RemoteViews it creates.
 */
package cn.briletia.gumpert.advertisment.util.download

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.RemoteViews

import androidx.annotation.RequiresApi
import androidx.core.content.FileProvider

import cn.briletia.gumpert.advertisment.R
import cn.briletia.gumpert.advertisment.SatelLinkManager
import cn.briletia.gumpert.common.coroutines.AppScope
import cn.briletia.gumpert.common.utils.Dog

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 下载APK帮助类
 */
object DownloadApkUtil {

    /**
     * Handle of the current download coroutine. It is replaced on each downloadAPK call and
     * cancelled by a newer download or by a "notification_cancelled" broadcast.
     */
    private var mJob: Job? = null
    /**
     * Callback of the latest download, which the receivers also use for the install start and
     * finish events.
     */
    private var mCurrentCallBack: DownloadCallBack? = null
    /**
     * Dereferenced with !! by updateNotify and finishNotify, so sendNotify has to run before
     * either of them.
     */
    private var mNotifyViews: RemoteViews? = null
    /**
     * Target path of the most recent download. Both the install intent and the cancel cleanup read
     * it, so starting a new download points them at the new file.
     */
    internal var mLastFilePath = ""

    interface DownloadCallBack {
        fun onDownLoadStart()
        fun onDownLoadFinish()
        fun onInstallStart()
        fun onInstallFinish()
    }

     /**
      * On O and later without install permission, this only opens the settings page and does not
      * download, so the caller must call again once permission is granted.
      */
     fun downApk(url: String, callBack: DownloadCallBack?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (SatelLinkManager.context.packageManager.canRequestPackageInstalls()) {
                downloadAPK(url, callBack)
            } else {
                startInstallPermissionSettingActivity()
            }
        } else {
            downloadAPK(url, callBack)
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    fun startInstallPermissionSettingActivity() {
        // Addresses the per-app "install unknown apps" page with a "package:<name>" URI.
        val packageURI = Uri.parse("package:" + SatelLinkManager.context.packageName)
        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI)
        // NEW_TASK is required because the activity is started from an application Context rather
        // than an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        SatelLinkManager.context.startActivity(intent)
    }

    private fun downloadAPK(url: String, callBack: DownloadCallBack?) {
        //如果有任务在执行，先cancel掉
        if (mJob?.isActive == true) {
            mJob?.cancel()
        }
        // The file name is the current millisecond time, so a clock value of 12345 gives
        // "<downloads dir>/12345.apk".
        mLastFilePath = (SatelLinkManager.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            ?.toString() + "/" + System.currentTimeMillis()) + ".apk"
        Dog.d("download",mLastFilePath)
        mCurrentCallBack = callBack
        mJob = AppScope.launch(context = Dispatchers.IO, block = DownloadTask(url, callBack) )
        // Called on the caller's thread after launch returns, not from inside the task.
        callBack?.onDownLoadStart()
    }

    /**发送通知
     */
   internal fun sendNotify() {
        // A fresh layout is built each time with the progress bar visible. The title and text are
        // empty because the custom layout carries the content.
        mNotifyViews = RemoteViews(SatelLinkManager.context.packageName, R.layout.view_custom_notify)
        mNotifyViews!!.setViewVisibility(R.id.pb_custom_notify, View.VISIBLE)
        AppDownloadNotify.show(SatelLinkManager.context, "", "", mNotifyViews, AppDownloadNotify.CHANNEL_ID,null)
    }

    /**更新通知
     */
    internal fun updateNotify(progress: Int) {
        if (AppDownloadNotify.isNotificationEnabled(SatelLinkManager.context)) {
            // The maximum is 100, so progress is read as a percentage. Nothing is shown when
            // notifications are disabled.
            mNotifyViews!!.setProgressBar(R.id.pb_custom_notify, 100, progress, false)
            AppDownloadNotify.show(SatelLinkManager.context, "", "", mNotifyViews, AppDownloadNotify.CHANNEL_ID,null)
        }
    }

    /**撤销通知
     */
    internal fun cancelNotify() {
        AppDownloadNotify.dismissAll(SatelLinkManager.context)
    }

    /**完成通知
     */
    internal fun finishNotify() {
        // Tapping sends "notification_clicked" to DownloadApkBroadcastReceiver, with NOTIFY_ID
        // under TYPE so that the receiver can cancel this notification.
        val intentClick = Intent(SatelLinkManager.context, DownloadApkBroadcastReceiver::class.java)
        intentClick.action = "notification_clicked"
        intentClick.putExtra(DownloadApkBroadcastReceiver.TYPE, AppDownloadNotify.NOTIFY_ID)
        val contentIntent: PendingIntent = PendingIntent.getBroadcast(SatelLinkManager.context, 0, intentClick, 0)
        // Replaces the progress bar with the tap-to-install text on the same views.
        mNotifyViews!!.setTextViewText(R.id.tv_custom_notify_finish, "下载完成，请点击进行安装")
        mNotifyViews!!.setViewVisibility(R.id.pb_custom_notify, View.GONE)
        mNotifyViews!!.setViewVisibility(R.id.tv_custom_notify_finish, View.VISIBLE)
        AppDownloadNotify.show(SatelLinkManager.context, "", "", mNotifyViews, AppDownloadNotify.CHANNEL_ID,contentIntent)
    }

    /**
     * Returns null if the file is missing, for example after a cancel deleted it. Otherwise it
     * returns an ACTION_VIEW intent with the APK MIME type.
     */
    fun getInstallAppIntent(filePath: String): Intent? {
        val apkFile = File(filePath)
        if (!apkFile.exists()) {
            return null
        }
        val intent = Intent(Intent.ACTION_VIEW)
        val contentUri = getUriForFile(apkFile)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // From N onward the FileProvider content URI needs a URI grant so the installer can read
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
        intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
        return intent
    }

    private fun getUriForFile(file: File): Uri {
        val uriForFile: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uriForFile = FileProvider.getUriForFile(SatelLinkManager.context, SatelLinkManager.context.packageName + ".SatelLinkProvider", file)
        } else {
            uriForFile = Uri.fromFile(file)
        }
        return uriForFile
    }

   class DownloadApkBroadcastReceiver : BroadcastReceiver() {

       override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // Any TYPE extra other than the default -1 is treated as a notification id and
            // cancelled first.
            val type = intent.getIntExtra(TYPE, -1)
            if (type != -1) {
                val notificationManager: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancel(type)
            }
            if ("notification_clicked" == action) {
                // Starts the installer only if the file still exists. With a callback set, it then
                // reports install start and listens for package events.
                val installAppIntent = getInstallAppIntent(mLastFilePath)
                if (installAppIntent != null) {
                    context.startActivity(installAppIntent)
                }
                mCurrentCallBack?.apply {
                    onInstallStart()
                    registerInstallAppBroadcastReceiver()
                }
            }
            if ("notification_cancelled" == action) {
                // Stops the download and deletes the file at the last path, whether it is partial
                // or complete.
                mJob?.cancel()
                val file = File(mLastFilePath)
                if (file.exists()) {
                    file.delete()
                }
            }
        }

        companion object {
            const val TYPE = "downloadApk"
        }
    }

    // 监听App安装情况
    private val mInstallAppBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Handles one package event and then unregisters itself. Only ACTION_PACKAGE_ADDED calls
        // onInstallFinish; a REPLACED event just unregisters.
        override fun onReceive(context: Context, intent: Intent) {
            if (TextUtils.equals(Intent.ACTION_PACKAGE_ADDED, intent.action)) {
                mCurrentCallBack?.onInstallFinish()
            }
            SatelLinkManager.context.unregisterReceiver(this)
        }
    }

    private fun registerInstallAppBroadcastReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED)
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED)
        // Package broadcasts carry a "package:" data URI, so without this scheme the filter would
        // match none of them.
        intentFilter.addDataScheme("package")
        SatelLinkManager.context.registerReceiver(mInstallAppBroadcastReceiver, intentFilter)
    }
}
