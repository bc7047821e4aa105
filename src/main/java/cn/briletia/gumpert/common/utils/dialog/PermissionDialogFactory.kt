/*
 * Builds and shows a non-cancelable dialog that lists which requested permissions have not been
 * granted and asks the user to grant them. The two shorter overloads forward to the full one with
 * no custom message. Each permission is checked against the application context, and denied ones
 * are collected; six known permissions also get an icon row in the container. The message is the
 * caller's own text, a permission-specific text when exactly one permission is denied, or a
 * general text. The positive button runs the caller's callback, while the negative button and any
 * cancel go to the cancel callback.
 */
package cn.briletia.gumpert.common.utils.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import cn.briletia.gumpert.common.R
import cn.briletia.gumpert.common.base.BaseApplication
import cn.briletia.gumpert.common.utils.StringUtils

object PermissionDialogFactory {

    fun showPermissionDialog(
        activity: Activity,
        positiveClickCallback: DialogInterface.OnClickListener?,
        vararg permissions: String
    ) {
        showPermissionDialog(activity, null, positiveClickCallback, null, *permissions)
    }

    fun showPermissionDialog(
        activity: Activity,
        positiveClickCallback: DialogInterface.OnClickListener?,
        cancelCallback: DialogInterface.OnCancelListener?,
        vararg permissions: String
    ) {
        showPermissionDialog(activity, null, positiveClickCallback, cancelCallback, *permissions)
    }

    fun showPermissionDialog(
        activity: Activity,
        message: String?,
        positiveClickCallback: DialogInterface.OnClickListener?,
        cancelCallback: DialogInterface.OnCancelListener?,
        vararg permissions: String
    ) {
        @SuppressLint("InflateParams") val dialogView = LayoutInflater.from(activity)
            .inflate(R.layout.view_permission_item_container, null, false) as LinearLayout

        val tvMessage = dialogView.findViewById<TextView>(R.id.tv_message)
        val container = dialogView.findViewById<LinearLayout>(R.id.ll_item_container)
        val deniedPermissions = mutableListOf<String>()
        // Granted permissions are skipped entirely. A denied one always counts toward
        // deniedPermissions, even when it has no row, so an unknown permission can still select
        // the single-permission message, where the else branch gives the general text without any
        // row shown.
        permissions.forEach {
            val isGranted = checkPermission(it)
            if (!isGranted) {
                deniedPermissions.add(it)
                getPermissionItemView(container, it)?.let { view ->
                    container.addView(view)
                }
            }
        }
        // A null or empty message falls back. Example: with only CAMERA denied, the camera text is
        // shown; with CAMERA and RECORD_AUDIO denied, or with none denied, the general text is
        // shown.
        var text = message
        if (StringUtils.isEmpty(text)) {
            text = if (deniedPermissions.size == 1) {
                getSinglePermissionMessage(deniedPermissions[0])
            } else {
                "为给您提供更加优质的服务，需要您开启以下基础权限"
            }
        }

        tvMessage.text = text

        val dialog = AlertDialogWithGrayTitle
            .Builder(activity)
            .setView(dialogView)
            .setTitle("权限申请")
            .setPositiveButton("去授权", positiveClickCallback)
            .setNegativeButton("拒绝") { di, _ ->
                cancelCallback?.onCancel(di)
            }
            .create()
        // The negative button calls cancelCallback directly, because with cancelable false the
        // back key and outside touches no longer reach the cancel listener set below.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.setOnCancelListener(cancelCallback)
        dialog.show()
    }

    /**
     * Checks against the application context rather than the activity, so the result does not
     * depend on which activity is passed.
     */
    private fun checkPermission(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(
            BaseApplication.CONTEXT,
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Returns null for any permission outside the six listed, so such a permission gets no row.
     */
    private fun getPermissionItemView(container: LinearLayout, permission: String): View? {
        return when (permission) {
            "android.permission.ACCESS_FINE_LOCATION" ->
                generateItemView(container, R.drawable.ic_permission_location, "地理定位")
            "android.permission.READ_PHONE_STATE" ->
                generateItemView(container, R.drawable.ic_permission_phone, "设备信息")
            "android.permission.CAMERA" ->
                generateItemView(container, R.drawable.ic_permission_camera, "相机")
            "android.permission.WRITE_CALENDAR" ->
                generateItemView(container, R.drawable.ic_permission_calendar, "日历")
            "android.permission.WRITE_EXTERNAL_STORAGE" ->
                generateItemView(container, R.drawable.ic_permission_stroage, "存储空间")
            "android.permission.RECORD_AUDIO" ->
                generateItemView(container, R.drawable.ic_permission_mic, "录音")
            else -> null
        }
    }

    private fun getSinglePermissionMessage(permission: String): String {
        return when (permission) {
            "android.permission.ACCESS_FINE_LOCATION" ->
                "该功能需要使用您设备的定位服务，请允许我们的权限请求"
            "android.permission.READ_PHONE_STATE" ->
                "请您允许我们获取您的设备信息，以便于我们识别您的设备"
            "android.permission.CAMERA" ->
                "该功能需要使用您设备的相机功能，请您允许我们的权限请求"
            "android.permission.WRITE_CALENDAR" ->
                "该功能需要使用您设备的日历服务，请允许我们的权限请求"
            "android.permission.WRITE_EXTERNAL_STORAGE" ->
                "我们需要使用存储空间权限，以便于存储您的应用数据"
            "android.permission.RECORD_AUDIO" ->
                "该功能需要使用您设备的录音功能，请您允许我们的权限请求"
            else ->
                "为给您提供更加优质的服务，需要您开启以下基础权限"
        }
    }

    /**
     * Inflates with the container as parent only for layout parameters, with attachToRoot false;
     * the caller adds the row itself.
     */
    @SuppressLint("InflateParams")
    private fun generateItemView(container: LinearLayout, @DrawableRes iconId: Int, name: String): View {
        val itemView = LayoutInflater.from(BaseApplication.CONTEXT).inflate(
            R.layout.view_permission_item,
            container, false
        )
        val ivIcon = itemView.findViewById<ImageView>(R.id.iv_permission_icon)
        val tvName = itemView.findViewById<TextView>(R.id.tv_permission_name)
        ivIcon.setImageResource(iconId)
        tvName.text = name
        return itemView
    }
}
