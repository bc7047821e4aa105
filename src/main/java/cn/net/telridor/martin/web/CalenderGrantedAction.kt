/*
 * Runs once calendar permission is granted: inserts the event, then reports the outcome to the
 * page through callbackAddReminder.
 */
package cn.net.telridor.martin.web

import androidx.fragment.app.FragmentActivity
import cn.net.telridor.martin.utils.calender.CalenderEvent
import cn.net.telridor.martin.utils.calender.CalenderManager

/**
 * <li>@description: 日历权限授权通过回调
 */
class CalenderGrantedAction(
    private val activity: FragmentActivity,
    private val calenderEvent: CalenderEvent,
    private val delegate: WebViewDelegate
) : () -> Unit {

    override fun invoke() {
        val id = CalenderManager.insertCalenderEvent(activity, calenderEvent)
        // An id of -1 from the insert counts as failure and is reported as 0; any other id is
        // reported as 1.
        if (id == -1L) {
            delegate.invokeJs("callbackAddReminder", 0)
        } else {
            delegate.invokeJs("callbackAddReminder", 1)
        }
    }

}
