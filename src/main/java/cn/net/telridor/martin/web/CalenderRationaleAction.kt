/*
 * Handles the rationale step of the calendar permission request by showing a permission dialog for
 * the permissions being requested.
 */
package cn.net.telridor.martin.web

import androidx.fragment.app.FragmentActivity
import cn.briletia.gumpert.common.utils.dialog.PermissionDialogFactory
import cn.briletia.gumpert.common.utils.ext.permission.PermissionRequest

/**
 * <li>@description: 日历权限showRationale
 */
class CalenderRationaleAction(
    private val activity: FragmentActivity
): (PermissionRequest) -> Unit {

    override fun invoke(request: PermissionRequest) {
        // The first listener retries the request; the second listener does nothing.
        PermissionDialogFactory.showPermissionDialog(
            activity,
            { _, _ -> request.retry() },
            { },
            *request.permissions.toTypedArray()
        )
    }

}
