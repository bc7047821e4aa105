/*
 * Tells the page through callbackAddReminder that calendar permission was denied, using code -1.
 */
package cn.net.telridor.martin.web

/**
 * <li>@description: 日历权限被拒回调
 */
class CalenderDeniedAction(
    private val delegate: WebViewDelegate
) : (List<String>) -> Unit {

    override fun invoke(permissions: List<String>) {
        delegate.invokeJs("callbackAddReminder", -1)
    }

}
