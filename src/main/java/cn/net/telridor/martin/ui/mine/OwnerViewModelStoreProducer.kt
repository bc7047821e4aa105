/*
 * Function object that produces the ViewModelStore of whatever ownerProducer returns. It casts
 * that value to ViewModelStoreOwner.
 */
package cn.net.telridor.martin.ui.mine

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class OwnerViewModelStoreProducer(val ownerProducer:  () -> Any?):() -> ViewModelStore{
    /**
     * The cast throws ClassCastException if the producer returns null or a non-owner.
     */
    override fun invoke(): ViewModelStore =(ownerProducer() as ViewModelStoreOwner).viewModelStore

}
