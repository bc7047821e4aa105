/*
 * Requests the main page's token popup, keyword search result and interstitial ad, each in a
 * coroutine on viewModelScope, which is cancelled when this ViewModel is cleared. Each request
 * method calls MainPageDialogQueue.startLoading synchronously on the caller's thread, then
 * loadFinish at the end of its coroutine. The queue therefore counts the request as pending from
 * before the network call starts. Observers read results only through the three read-only LiveData
 * fields, which are written with postValue so they can be set from whatever thread the coroutine
 * is on.
 */
package cn.net.telridor.martin.ui.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import cn.briletia.gumpert.advertisment.model.bean.SatelLinkAdGroup
import cn.briletia.gumpert.advertisment.model.repository.SatelLinkRepository
import cn.briletia.gumpert.common.base.BaseViewModel
import cn.briletia.gumpert.common.model.APIResult
import cn.briletia.gumpert.locaiton.LocationManager
import cn.net.telridor.martin.consts.satellink.SatelLinkConfig
import cn.net.telridor.martin.consts.satellink.SatelLinkPositions
import cn.net.telridor.martin.model.beans.KeyWordSearchResult
import cn.net.telridor.martin.model.beans.TokenInfo
import cn.net.telridor.martin.model.repository.AppConfigRepository
import cn.net.telridor.martin.ui.main.dialog.MainPageDialogQueue

import kotlinx.coroutines.launch

class MainPageViewModel : BaseViewModel() {
    private val _tokenInfo = MutableLiveData<TokenInfo?>()
    val mTokenInfo: LiveData<TokenInfo?> = _tokenInfo
    private val _searchInfo = MutableLiveData<APIResult<KeyWordSearchResult>>()
    val mSearchInfo: LiveData<APIResult<KeyWordSearchResult>> = _searchInfo
    private val _adLiveData = MutableLiveData<SatelLinkAdGroup?>()
    val mAdLiveData: LiveData<SatelLinkAdGroup?> = _adLiveData

    fun requestTokenInfo(token: String) {
        MainPageDialogQueue.startLoading()
        viewModelScope.launch {
            // Falls back to city id 1 when no location is known
            val id = LocationManager.getCurrentCity()?.id ?: 1
            val result = AppConfigRepository.requestTokenInfo(id, token = token)
            // Nothing is posted on failure or when popup_info is null, so the observer simply gets
            // no new value.
            if (result is APIResult.Success) {
                val popupInfo = result.data.popup_info
                if (popupInfo != null) {
                    _tokenInfo.postValue(popupInfo)
                }
            }
            MainPageDialogQueue.loadFinish()
        }
    }

    fun requestSearchInfo(type: Int, token: String) {
        MainPageDialogQueue.startLoading()
        viewModelScope.launch {
            val result = AppConfigRepository.requestKeyWordSearch(type, token)
            _searchInfo.postValue(result)
            MainPageDialogQueue.loadFinish()
        }
    }

    fun requestEventAd() {
        MainPageDialogQueue.startLoading()
        viewModelScope.launch {
            val position = SatelLinkConfig.getPosition(SatelLinkPositions.INTER)
            // Only a Success result is published; errors are dropped here, and the code goes
            // straight on to loadFinish.
            when (val result = SatelLinkRepository.getSatelLinkAd(position)) {
                is APIResult.Success -> _adLiveData.postValue(result.data)
                else -> {

                }
            }
            MainPageDialogQueue.loadFinish()
        }
    }
}
