/*
 * Loads the home page data for the current city and publishes each successful result through a
 * read-only LiveData that the fragment observes; the first load starts in init without posting a
 * refresh state.
 */
package cn.net.telridor.martin.ui.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cn.briletia.gumpert.common.base.BaseViewModel
import cn.briletia.gumpert.common.model.APIResult
import cn.briletia.gumpert.locaiton.LocationManager
import cn.net.telridor.martin.model.beans.HomePageInfo
import cn.net.telridor.martin.model.repository.HomeRepository

class HomeFragmentViewModel : BaseViewModel() {

    private val _homePageInfo = MutableLiveData<HomePageInfo>()
    val mHomePageInfo: LiveData<HomePageInfo> = _homePageInfo

    init {
        //首次请求不显示刷新状态
        requestHomePageInfo(true)
    }

    fun requestHomePageInfo(readCache: Boolean = false) {
        if (!readCache)
            _refreshState.postValue(RefreshState.REFRESHING)
        launch("requestHomePageInfo") {
            // Without a current city the request uses city id "1".
            val city = LocationManager.getCurrentCity()?.id?.toString() ?: "1"
            val res = HomeRepository.requestHomePageInfo(city)
            // Failed results post nothing, so observers keep the last data.
            if (res is APIResult.Success) {
                _homePageInfo.postValue(res.data)
            }
        }
    }

}
