/*
 * Tells the page through callbackAddReminder that calendar permission is permanently refused,
 * using code -2.
 */
package cn.net.telridor.martin.web

/**
 * <li>@description: 不再询问回调
 */
class CalenderNeverAskAgainAction(
    private val delegate: WebViewDelegate
) : (List<String>) -> Unit {
    override fun invoke(permissions: List<String>) {
        delegate.invokeJs("callbackAddReminder", -2)
    }

}
