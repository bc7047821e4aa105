/*
 * Holds the settings page's current city and runs the account actions, reporting progress through
 * the inherited uiState. The city starts from LocationManager's current value and is updated from
 * SelectedCityChangedEvent once startObserveEvent is called with a lifecycle owner.
 */
package cn.net.telridor.martin.ui.account.setting

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cn.briletia.gumpert.common.base.BaseViewModel
import cn.briletia.gumpert.locaiton.LocationManager
import cn.briletia.gumpert.locaiton.event.SelectedCityChangedEvent
import cn.net.telridor.martin.manager.AccountsManager
import com.blankj.utilcode.util.LogUtils
import com.jeremyliao.liveeventbus.LiveEventBus

class SettingsViewModel : BaseViewModel() {
    /**
     * Null when LocationManager has no current city, so the label starts empty.
     */
    private val _currentCity = MutableLiveData(
        LocationManager.getCurrentCity()?.city
    )
    val mCurrentCity: LiveData<String?> get() = _currentCity
    fun logout(){
        _uiState.postValue(BaseViewModel.UiState.IS_LOADING)
        AccountsManager.onUserLoggedOut()
    }

    fun unregister(){
        _uiState.postValue(BaseViewModel.UiState.IS_LOADING)
        // IGNORE is posted when the returned job finishes, whether it succeeded, failed or was
        // cancelled, so the loading dialog always closes; logout has no such reset.
        AccountsManager.onUserUnregister().invokeOnCompletion { _uiState.postValue(BaseViewModel.UiState.IGNORE) }
    }

    /**
     * 开始监听事件
     */
    override fun startObserveEvent(lifecycleOwner: LifecycleOwner) {
        super.startObserveEvent(lifecycleOwner)
        LiveEventBus.get(SelectedCityChangedEvent::class.java).observe(lifecycleOwner){
            LogUtils.e(it)
            _currentCity.postValue(it.city.city)
        }
    }
}
