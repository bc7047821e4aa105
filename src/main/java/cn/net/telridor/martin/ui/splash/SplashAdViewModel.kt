/*
 * Exposes the splash ad group for the configured splash position as LiveData. The liveData block
 * runs the repository request once it gets an active observer. It emits the group only on
 * APIResult.Success; on any other result nothing is emitted, so observers are never called.
 */
package cn.net.telridor.martin.ui.splash

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData

import cn.briletia.gumpert.advertisment.model.bean.SatelLinkAdGroup
import cn.briletia.gumpert.advertisment.model.repository.SatelLinkRepository
import cn.briletia.gumpert.common.base.BaseViewModel
import cn.briletia.gumpert.common.model.APIResult
import cn.net.telridor.martin.consts.satellink.SatelLinkConfig
import cn.net.telridor.martin.consts.satellink.SatelLinkPositions

class SplashAdViewModel : BaseViewModel() {

    val adLiveData: LiveData<SatelLinkAdGroup?> = liveData {
        val result = SatelLinkRepository.getSatelLinkAd(
            SatelLinkConfig.getPosition(SatelLinkPositions.SPLASH)
        )
        if (result is APIResult.Success) {
            emit(result.data)
        }
    }
}
