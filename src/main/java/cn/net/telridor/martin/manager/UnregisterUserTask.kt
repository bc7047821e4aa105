/*
 * Coroutine body for AccountsManager.onUserUnregister. It logs the user out on the main thread
 * only after the unregister request succeeds. Any other result leaves the session as it was.
 */
package cn.net.telridor.martin.manager

import cn.briletia.gumpert.common.model.APIResult
import cn.net.telridor.martin.model.repository.AccountRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class UnregisterUserTask : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (AccountRepository.requestUnregister()) {
            is APIResult.Success -> {
                withContext(Dispatchers.Main){
                    AccountsManager.onUserLoggedOut()
                }
            }
            else -> {
            }
        }
    }
}
