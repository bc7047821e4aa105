/*
 * Loads the configuration for the "mine" page. The last message-view time is read from shared
 * preferences before any network work. The request then runs inside a safeApiCall block that sends
 * the current city's id, and the result of executeResponse is returned as an APIResult.
 */
package cn.net.telridor.martin.model.repository

import cn.briletia.gumpert.common.base.BaseApplication
import cn.briletia.gumpert.common.model.APIResult
import cn.briletia.gumpert.common.utils.ext.sharedpreferences.getSpValue
import cn.briletia.gumpert.locaiton.LocationManager
import cn.net.telridor.martin.model.beans.MinePageConfig
import cn.net.telridor.martin.net.GumpertRepository
import cn.net.telridor.martin.net.GumpertRetrofitClient
import cn.net.telridor.martin.ui.account.message.MessageViewModel

/**
 * 我的页面接口
 */
object MineRepository : GumpertRepository() {

    suspend fun requestMinePageConfig(): APIResult<MinePageConfig> {
        //获取上次消息页查看时间戳，默认为0
        val lastMessageViewTime: Long = BaseApplication.CONTEXT.getSpValue(
            MessageViewModel.PREF_LAST_MESSAGE_VIEW_TIME,
            0L
        )
        // The block goes to AccountRepository's safeApiCall, not the one this object inherits from
        // GumpertRepository.
        return AccountRepository.safeApiCall {
            val minePageService = GumpertRetrofitClient.minePageService
            // 没有当前城市时使用城市id 1
            val cityID = LocationManager.getCurrentCity()?.id ?: 1
            // With no current city the request is getMinePageConfig(1).
            val response = minePageService.getMinePageConfig(cityID)
            executeResponse(response)
        }
    }

}
