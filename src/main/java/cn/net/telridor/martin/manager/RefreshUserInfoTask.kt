/*
 * Coroutine body for AccountsManager.refreshUserInfo. It fetches the user and hands a non-null
 * user_info to onUserInfoChanged on the main thread. Any non-success result leaves account state
 * untouched.
 */
package cn.net.telridor.martin.manager

import cn.briletia.gumpert.common.model.APIResult
import cn.net.telridor.martin.model.repository.AccountRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RefreshUserInfoTask : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (val result = AccountRepository.getUserInfo()) {
            is APIResult.Success -> {
                // Switches to Main so the saved user and the posted event happen on the main
                // thread.
                withContext(Dispatchers.Main){
                    val userInfo = result.data.user_info
                    if (userInfo != null) {
                        AccountsManager.onUserInfoChanged(userInfo)
                    }
                }
            }
            else -> {
            }
        }
    }
}
