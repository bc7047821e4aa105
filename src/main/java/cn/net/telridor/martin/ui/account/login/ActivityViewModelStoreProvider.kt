/*
 * Wraps a ComponentActivity as a function that returns that activity's ViewModelStore each time it
 * is invoked.
 */
package cn.net.telridor.martin.ui.account.login

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * 提供 activity 的 ViewModelStore
 */
internal class ActivityViewModelStoreProvider(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.getViewModelStore()
    }
}
