/*
 * Wires a calendar permission request to its four outcome handlers, which share the same activity,
 * event and WebViewDelegate so results reach the requesting page. Granted inserts the event,
 * denied and never-ask-again report -1 and -2, and the rationale case shows a dialog.
 */
package cn.net.telridor.martin.web

import androidx.fragment.app.FragmentActivity
import cn.briletia.gumpert.common.utils.ext.permission.PermissionsCallbackDSL
import cn.net.telridor.martin.utils.calender.CalenderEvent

/**
 * <li>@description: 日历提醒权限回调
 */
class CalenderPermissionCallbackAction(
    private val activity: FragmentActivity,
    private val calenderEvent: CalenderEvent,
    private val delegate: WebViewDelegate
) : (PermissionsCallbackDSL) -> Unit {
    override fun invoke(request: PermissionsCallbackDSL) {
        //授权
        request.onGranted(CalenderGrantedAction(activity, calenderEvent, delegate))
        //拒绝
        request.onDenied(CalenderDeniedAction(delegate))
        //下次提醒
        request.onShowRationale(CalenderRationaleAction(activity))
        //不再询问
        request.onNeverAskAgain(CalenderNeverAskAgainAction(delegate))
    }

}
