/*
 * Holds shared UI and list-refresh state as LiveData and runs coroutines in viewModelScope under
 * string keys. launch cancels any job already stored under the same key and records the new one.
 * When a block finishes, its key is removed and checkRefreshState may turn REFRESHING into
 * REFRESH_SUCCESS once no keyed job remains.
 */
package cn.briletia.gumpert.common.base

import androidx.collection.ArrayMap
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.briletia.gumpert.common.utils.Dog
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class BaseViewModel : ViewModel() {
    enum class UiState {
        IGNORE, IS_LOADING, IS_ERROR, IS_SUCCESS
    }

    val _uiState: MutableLiveData<UiState> = MutableLiveData(UiState.IGNORE)
    val uiState: LiveData<UiState> = _uiState

    enum class RefreshState {
        IGNORE,
        LOADING_MORE,
        REFRESHING,
        REFRESH_SUCCESS,
        REFRESH_FAILED,
        NO_MORE_DATA,
        LOAD_MORE_SUCCESS,
        LOAD_MORE_FAILED,

        ;
        companion object {
            /**
             * Page 1 or lower counts as a refresh and higher pages as load-more, so loading(1)
             * gives REFRESHING and loading(2) gives LOADING_MORE; success and failed split the
             * same way.
             */
            fun loading(page: Int): RefreshState {
                return if (page <= 1) {
                    REFRESHING
                } else {
                    LOADING_MORE
                }
            }

            fun success(page: Int): RefreshState {
                return if (page <= 1) {
                    REFRESH_SUCCESS
                } else {
                    LOAD_MORE_SUCCESS
                }
            }

            fun failed(page: Int): RefreshState {
                return if (page <= 1) {
                    REFRESH_FAILED
                } else {
                    LOAD_MORE_FAILED
                }
            }
        }
    }

    val _refreshState: MutableLiveData<RefreshState> = MutableLiveData(RefreshState.IGNORE)
    val refreshState: LiveData<RefreshState> = _refreshState

    /**
     * Maps each launch key to the latest job started under it.
     */
    private val mJobMap = ArrayMap<String, Job>()

    fun launch(key: String, block: suspend () -> Unit) {
        if (mJobMap[key] != null) {
            Dog.d("ViewModelLaunch", "cancel  job  $key")
            mJobMap[key]!!.cancel()
        }
        // Removal and the refresh check run only after block returns normally, so the map empties
        // once every keyed block has completed.
        val job = viewModelScope.launch {
            block()
            mJobMap.remove(key)
            checkRefreshState()
        }
        mJobMap[key] = job
    }

    fun checkRefreshState() {
        // Only REFRESHING is promoted, and only with no keyed job left; postValue delivers it
        // later on the main thread.
        if (_refreshState.value == RefreshState.REFRESHING && mJobMap.isEmpty()) {
            _refreshState.postValue(RefreshState.REFRESH_SUCCESS)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Only empties the map; viewModelScope cancels the jobs themselves when the ViewModel is
        // cleared.
        mJobMap.clear()
    }


    open fun startObserveEvent(lifecycleOwner: LifecycleOwner) {

    }
}
