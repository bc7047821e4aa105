/*
 * Exposes app functions to page JavaScript; every method is annotated with JavascriptInterface so
 * the WebView lets scripts call it. Most calls do not act directly. Some post LiveEventBus events
 * tagged with pageTag, so only the screen that owns this page reacts. Others read from
 * LocationManager, AccountsManager or helper utilities and return JSON strings. Calls arrive off
 * the main thread, so work touching the UI or login state is moved to the main dispatcher on
 * AppScope.
 */
package cn.net.telridor.martin.web

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.webkit.JavascriptInterface
import cn.briletia.gumpert.common.base.BaseApplication
import cn.briletia.gumpert.common.coroutines.AppScope
import cn.briletia.gumpert.common.utils.Dog
import cn.briletia.gumpert.common.utils.JsonUtils
import cn.briletia.gumpert.common.utils.StringUtils
import cn.briletia.gumpert.common.utils.ext.toast
import cn.briletia.gumpert.locaiton.LocationManager
import cn.briletia.gumpert.locaiton.event.RequestLocationEvent
import cn.net.telridor.martin.event.WebAddCalenderRemindEvent
import cn.net.telridor.martin.event.WebShareContentUpdateEvent
import cn.net.telridor.martin.event.WebViewBackInterceptEvent
import cn.net.telridor.martin.manager.AccountsManager
import cn.net.telridor.martin.model.beans.NavObject
import cn.net.telridor.martin.model.beans.WebShareContent
import cn.net.telridor.martin.utils.MapUtils
import cn.net.telridor.martin.utils.RequestHeaderJsonUtil
import cn.net.telridor.martin.utils.calender.CalenderEvent
import com.jeremyliao.liveeventbus.LiveEventBus
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

/**
 * JSBridge, 所有暴露的方法或属性，都必须加 @JavascriptInterface 注解，避免被 js 恶意调用
 */
class WeicheJSBridge(private val pageTag: UUID) {
    @JavascriptInterface
    fun noticeTokenExpired() {
        AppScope.launch(Dispatchers.Main) {
            // Only a logged-in user is logged out and shown the toast; if the user is already
            // logged out, the notice does nothing.
            if (AccountsManager.isLoggedIn()) {
                AccountsManager.onUserLoggedOut()
                BaseApplication.CONTEXT.toast("登录状态已过期，请重新登录")
            }
        }
    }

    @JavascriptInterface
    fun getVersionName(): String {
        // A fixed string, not read from the installed package.
        return "2.1.0"
    }

    @JavascriptInterface
    fun shouldInterceptBack(){
        // The three back-handling calls post the same event for this page with the flag pairs
        // (true,false), (false,false) and (false,true); the receiver decides what each pair means.
        LiveEventBus.get(WebViewBackInterceptEvent::class.java).post(WebViewBackInterceptEvent(pageTag,true,false))
    }

    @JavascriptInterface
    fun cancelInterceptBack(){
        LiveEventBus.get(WebViewBackInterceptEvent::class.java).post(WebViewBackInterceptEvent(pageTag,false,false))
    }

    @JavascriptInterface
    fun goBackNow(){
        LiveEventBus.get(WebViewBackInterceptEvent::class.java).post(WebViewBackInterceptEvent(pageTag,false,true))
    }

    @JavascriptInterface
    fun showShareIcon(data: String, shareNow: Boolean) {
        // Empty data is ignored, and malformed JSON is caught and only printed, so the page gets
        // no error back.
        if (StringUtils.isNotEmpty(data)) {
            Dog.d("webshareinfo", data)
            try {
                //解析分享对象
                val webShareContent = JsonUtils.fromJson(data, WebShareContent::class.java)
                LiveEventBus.get(WebShareContentUpdateEvent::class.java).postOrderly(WebShareContentUpdateEvent(pageTag,webShareContent,shareNow))
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    @JavascriptInterface
    fun launchNav(params: String?) {
        try {
            // Null or malformed params end in the catch; the navigation itself runs later on the
            // main thread, outside this try.
            val navObject = JsonUtils.fromJson(params, NavObject::class.java)
            AppScope.launch(Dispatchers.Main) { MapUtils.startNavigation(BaseApplication.CONTEXT, navObject.toLat, navObject.toLng, navObject.toName) }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    @JavascriptInterface
    fun getLocation(): String {
        // Posts a location request for this page but does not wait for it; the return value is
        // built from whatever LocationManager holds now.
        LiveEventBus.get(RequestLocationEvent::class.java).post(RequestLocationEvent(pageTag))
        val location = LocationManager.getLocation()
        val jsonObject = JSONObject()
        try {
            // Without a fix, this falls back to the current city's coordinates with code 0. If the
            // city is also null, put with a null value removes the key, so the result is
            // {"code":0}.
            if (location == null) {
                val city = LocationManager.getCurrentCity()
                jsonObject.put("lng", city?.longitude)
                jsonObject.put("lat", city?.latitude)
                jsonObject.put("code", 0)
            } else {
                jsonObject.put("lng", location.longitude)
                jsonObject.put("lat", location.latitude)
                jsonObject.put("code", 1)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObject.toString()
    }

    @JavascriptInterface
    fun getCityInfo(): String {
        // Uses the same request-then-read pattern as getLocation; a null city yields "{}" because
        // every put of a null value drops its key.
        LiveEventBus.get(RequestLocationEvent::class.java).post(RequestLocationEvent(pageTag))
        val cityInfo = LocationManager.getCurrentCity()
        val jsonObject = JSONObject()
        try {
            jsonObject.put("longitude", cityInfo?.longitude)
            jsonObject.put("latitude", cityInfo?.latitude)

            jsonObject.put("city_id", cityInfo?.id)
            jsonObject.put("city_name", cityInfo?.city)
            jsonObject.put("province_name", cityInfo?.province)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObject.toString()
    }

    @JavascriptInterface
    fun updateUserInfo() {
        AccountsManager.refreshUserInfo()
    }

    @JavascriptInterface
    fun getAppInfo(): String {
        return RequestHeaderJsonUtil.getParamsJson()
    }

    @JavascriptInterface
    fun addCalenderRemindEvent(id:Long, title:String, desc:String, url:String, startTime:Long, endTime:Long
    ) {
        // Does not touch the calendar here: it bundles the fields into a CalenderEvent, posts it
        // for this page and returns nothing to the caller.
        val calenderEvent = CalenderEvent(
            id, title, desc, url, startTime, endTime
        )
        LiveEventBus.get(WebAddCalenderRemindEvent::class.java).post(
            WebAddCalenderRemindEvent(pageTag, calenderEvent)
        )
    }

    @JavascriptInterface
    fun toSystemSettings() {
        // Opens this app's system details page; FLAG_ACTIVITY_NEW_TASK is needed because the start
        // comes from the application context, not an activity.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", BaseApplication.CONTEXT.getPackageName(), null)
        intent.setData(uri)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        BaseApplication.CONTEXT.startActivity(intent)
    }
}
