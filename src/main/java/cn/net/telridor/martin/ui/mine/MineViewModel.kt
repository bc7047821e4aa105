/*
 * Loads what the mine page shows and exposes it as LiveData. refreshMinePageConfig fetches the
 * page configuration from MineRepository and reports progress through the refresh and UI state
 * inherited from BaseViewModel. loadGoodsPageAd fetches ads for the goods-recommend position and
 * keeps the first one. Both run in viewModelScope and publish with postValue, so observers are
 * updated on the main thread.
 */
package cn.net.telridor.martin.ui.mine

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cn.briletia.gumpert.advertisment.model.bean.SatelLinkAd
import cn.briletia.gumpert.advertisment.model.repository.SatelLinkRepository
import cn.briletia.gumpert.common.base.BaseApplication
import cn.briletia.gumpert.common.base.BaseViewModel
import cn.briletia.gumpert.common.model.APIResult
import cn.briletia.gumpert.common.utils.ext.toast
import cn.net.telridor.martin.consts.satellink.SatelLinkConfig
import cn.net.telridor.martin.consts.satellink.SatelLinkPositions
import cn.net.telridor.martin.model.beans.MinePageConfig
import cn.net.telridor.martin.model.repository.MineRepository
import kotlinx.coroutines.launch

class MineViewModel : BaseViewModel() {
    private val _minePageConfig = MutableLiveData<MinePageConfig>()
    val mMinePageConfig: LiveData<MinePageConfig>
        get() = _minePageConfig
    private val _satelLinkAd = MutableLiveData<SatelLinkAd>()
    val mSatelLinkAd: MutableLiveData<SatelLinkAd>
        get() = _satelLinkAd

    fun refreshMinePageConfig() {
        // Refreshing is posted before the coroutine starts, so observers see it while the request
        // is still running.
        _refreshState.postValue(RefreshState.REFRESHING)
        viewModelScope.launch {
            val result = MineRepository.requestMinePageConfig()
            when (result) {
                is APIResult.Success -> {
                    _minePageConfig.postValue(result.data)
                    _uiState.postValue(UiState.IS_SUCCESS)
                    // Both outcomes end the refresh state as REFRESH_SUCCESS; only the UI state
                    // tells success from error.
                    _refreshState.postValue(RefreshState.REFRESH_SUCCESS)
                }
                is APIResult.Error -> {
                    _uiState.postValue(UiState.IS_ERROR)
                    _refreshState.postValue(RefreshState.REFRESH_SUCCESS)
                    // Shows the exception message, or a fixed fallback text when that message is
                    // empty.
                    toast(BaseApplication.CONTEXT, if (result.exception.msg.isNotEmpty()) result.exception.msg else "请求失败")
                }
            }
        }
    }

    fun loadGoodsPageAd() {
        viewModelScope.launch {
            // The configured position for the goods-recommend slot is looked up first, then passed
            // to the ad request.
            val position = SatelLinkConfig.getPosition(SatelLinkPositions.GOODS_RECOMMEND)
            val apiResult = SatelLinkRepository.getSatelLinkAd(position)
            if (apiResult is APIResult.Success) {
                // Only the first ad is used. An empty list or an error result posts nothing, so
                // any previously loaded ad stays in place.
                apiResult.data.getOrNull(0)?.let {
                    _satelLinkAd.postValue(it)
                }
            }
        }
    }
}
