/*
 * Posts and cancels a single download notification. Every show uses the same fixed id, so each
 * call replaces the previous notification instead of adding a second one. On Android 8 and later,
 * the channel passed to show must already exist, so setNotificationChannel has to run first.
 */
package cn.briletia.gumpert.advertisment.util.download

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

/**
 * 下载进度通知，同一时间只有一条
 */
object AppDownloadNotify {

    internal const val NOTIFY_ID = 0x5a71
    internal const val CHANNEL_ID = "chat"
    private const val CHANNEL_NAME = "下载通知"

    fun setNotificationChannel(context: Context) {
        // Channels exist only from Android 8; on older versions this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance shows the notification without making a sound.
            val channel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW)
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }
    }

    fun show(
        context: Context,
        title: String,
        content: String,
        views: RemoteViews?,
        channelId: String,
        pendingIntent: PendingIntent?
    ) {
        // setOnlyAlertOnce means repeated updates under the same id do not alert again, and
        // auto-cancel removes the notification when it is tapped.
        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(context.applicationInfo.icon)
            .setContentTitle(title)
            .setContentText(content)
            .setOnlyAlertOnce(true)
            .setAutoCancel(true)
        // A custom view, when given, replaces the standard title and text layout.
        if (views != null) {
            builder.setCustomContentView(views)
        }
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent)
        }
        NotificationManagerCompat.from(context).notify(NOTIFY_ID, builder.build())
    }

    fun isNotificationEnabled(context: Context): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    fun dismissAll(context: Context) {
        // Cancels only the fixed id, which is the only notification this object posts.
        NotificationManagerCompat.from(context).cancel(NOTIFY_ID)
    }
}
