/*
 * Asks for runtime permissions through PermissionX and routes each outcome to callbacks set with
 * the callback DSL. request drops already granted permissions first. It then either shows the
 * rationale callback or calls requestNow directly. requestNow sorts the denials into plain denials
 * and never-ask-again.
 */
package cn.briletia.gumpert.common.utils.ext.permission

import android.content.Context
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import com.permissionx.guolindev.PermissionX

fun Context.isGranted(permission: String): Boolean {
    return PermissionX.isGranted(this, permission)
}

/**
 * 申请权限：已授予的直接回调 onGranted；曾被拒绝过的先走 onShowRationale，其余直接申请
 */
fun FragmentActivity.request(permissions: Array<String>, block: PermissionsCallbackDSL.() -> Unit) {
    val callbacks = PermissionsCallbackDSL().apply(block)
    // Only missing permissions go forward, so onGranted fires at once when every one is already
    // held, including for an empty array.
    val needed = permissions.filter { !isGranted(it) }
    if (needed.isEmpty()) {
        callbacks.granted()
        return
    }
    val rationale = callbacks.showRationale
    // The rationale path is taken only when an onShowRationale block was set and at least one
    // missing permission is flagged for a rationale. The system reports that after an earlier
    // plain denial. Nothing is requested until the block calls retry on the PermissionRequest.
    if (rationale != null && needed.any { ActivityCompat.shouldShowRequestPermissionRationale(this, it) }) {
        rationale(PermissionRequest(needed) { requestNow(needed, callbacks) })
    } else {
        requestNow(needed, callbacks)
    }
}

private fun FragmentActivity.requestNow(permissions: List<String>, callbacks: PermissionsCallbackDSL) {
    PermissionX.init(this).permissions(permissions).request { allGranted, _, deniedList ->
        if (allGranted) {
            callbacks.granted()
        } else {
            // Denied permissions that no longer show a rationale are treated as never-ask-again.
            // Example: denied [CAMERA, MIC] with only CAMERA unflagged calls
            // onNeverAskAgain([CAMERA]) and skips onDenied entirely.
            val neverAsk = deniedList.filter { !ActivityCompat.shouldShowRequestPermissionRationale(this, it) }
            if (neverAsk.isNotEmpty()) {
                callbacks.neverAskAgain(neverAsk)
            } else {
                callbacks.denied(deniedList)
            }
        }
    }
}
