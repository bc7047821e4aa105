/*
 * Shows toasts so that at most one is live at a time. While a shown toast's delay window is open,
 * a new message replaces that toast's text instead of creating another toast.
 */
package cn.briletia.core.utils

import android.content.Context
import android.widget.Toast
import androidx.annotation.MainThread
import cn.briletia.gumpert.common.coroutines.AppScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object ToastUtils {

    private const val SHORT_DELAY = 2000L
    private const val LONG_DELAY = 3500L

    /**
     * Non-null only during the delay window after a show; the launched coroutine clears it.
     */
    private var mLastToast: Toast? = null

    @MainThread
    fun showToast(context: Context, content: String) {
        showToast(context, content, Toast.LENGTH_SHORT)
    }

    @MainThread
    fun showToast(context: Context, content: String, length: Int) {
        if (mLastToast == null) {
            mLastToast = Toast.makeText(context, content, length)
            mLastToast?.show()

            AppScope.launch {
                // Lengths other than LENGTH_SHORT or LENGTH_LONG skip the wait, so the slot clears
                // right away.
                when (length) {
                    Toast.LENGTH_LONG -> delay(LONG_DELAY)
                    Toast.LENGTH_SHORT -> delay(SHORT_DELAY)
                    else -> {
                    }
                }
                mLastToast = null
            }
        } else {
            mLastToast?.setText(content)
        }
    }
}
