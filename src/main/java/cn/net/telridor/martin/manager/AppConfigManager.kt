/*
 * Holds the app configuration in one process-wide object: on first use it restores the last saved
 * config from shared preferences, and refreshTabInfo fetches a fresh one for the current city on
 * the IO dispatcher. A successful result with tabs replaces the in-memory config, is saved back to
 * preferences and is announced through LiveEventBus. While no config is held, the getters return
 * empty lists or false.
 */
package cn.net.telridor.martin.manager

import cn.briletia.gumpert.common.base.BaseApplication
import cn.briletia.gumpert.common.coroutines.AppScope
import cn.briletia.gumpert.common.model.APIResult
import cn.briletia.gumpert.common.utils.JsonUtils
import cn.briletia.gumpert.common.utils.ext.sharedpreferences.getSpValue
import cn.briletia.gumpert.common.utils.ext.sharedpreferences.putSpValue
import cn.briletia.gumpert.locaiton.LocationManager
import cn.net.telridor.martin.event.AppConfigReadyEvent
import cn.net.telridor.martin.model.beans.AppConfig
import cn.net.telridor.martin.model.beans.TabInfo
import cn.net.telridor.martin.model.repository.AppConfigRepository
import com.google.gson.JsonSyntaxException
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object AppConfigManager {

    private var mIsDataReady = false
    /**
     * Set before the coroutine starts and cleared after it finishes, whatever the result, so
     * overlapping refreshes are dropped.
     */
    internal var mIsRequesting = false

    private var mAppConfig: AppConfig? = null

    private const val PREF_LAST_APP_CONFIG = "PREF_LAST_APP_CONFIG"

    val tabInfoList: List<TabInfo>
        get() = mAppConfig?.tabs ?: emptyList()

    init {
        val data = BaseApplication.CONTEXT.getSpValue (PREF_LAST_APP_CONFIG, "")
        try {
            // On malformed JSON the exception is swallowed and mAppConfig stays null.
            mAppConfig = JsonUtils.fromJson(data, AppConfig::class.java)
        } catch (e: JsonSyntaxException) {
        }
    }

    fun refreshTabInfo (){
        if (mIsRequesting) {
            return
        }
        val currentCity = LocationManager.getCurrentCity()
        // With no known current city the request uses city id 1.
        val cityId = currentCity?.id ?: 1
        mIsRequesting = true
        AppScope.launch(Dispatchers.IO) {
            when (val result = AppConfigRepository.requestTabInfo(cityId)) {
                is APIResult.Success -> {
                    // The config update and event post run on the main thread.
                    withContext(Dispatchers.Main){
                        onTabInfoChanged(result.data)
                    }
                }
                else -> {
                }
            }
            // withContext suspends until onTabInfoChanged returns, so the flag clears only after
            // the new config is stored.
            mIsRequesting = false
        }
    }

    internal fun onTabInfoChanged (appConfig: AppConfig){
        // A config with no tabs is ignored: the previous config stays and no event is posted.
        if (appConfig.tabs.isNotEmpty()) {
            mAppConfig = appConfig
            // 缓存
            BaseApplication.CONTEXT.putSpValue(PREF_LAST_APP_CONFIG, JsonUtils.toJsonString(mAppConfig))
            mIsDataReady = true
            LiveEventBus.get(AppConfigReadyEvent::class.java).post(AppConfigReadyEvent())
        }
    }

    fun forbidLocalSearchDialog (): Boolean {
        // Only a value of 1 returns true; any other value, or no config, returns false.
        return mAppConfig?.close_search_text == 1
    }

    fun getUrlHostWhiteList (): List<String>{
        return mAppConfig?.search_white_domains ?: emptyList()
    }
}
