/*
 * Sets up the Umeng analytics, push and WeChat configuration from one singleton. preInit only
 * forwards to UMConfigure.preInit. init configures UMConfigure, starts the OAID lookup, registers
 * push and the vendor channels, sets the WeChat config and stores the offline-message callback.
 * The push token and the OAID arrive through callbacks or a coroutine and are written to shared
 * preferences under UMENG_DEVICE_TOKEN and UMENG_OAID. getToken and getOAID read those keys back,
 * so they return an empty string until the writes land. onOfflineMessage forwards notification
 * URLs to the stored callback.
 */
package cn.briletia.gumpert.umeng

import android.app.Application
import android.content.Context
import cn.briletia.gumpert.common.base.BaseAppInitializer
import cn.briletia.gumpert.common.base.BaseApplication
import cn.briletia.gumpert.common.coroutines.AppScope
import cn.briletia.gumpert.common.utils.Dog
import cn.briletia.gumpert.common.utils.ext.sharedpreferences.getSpValue
import cn.briletia.gumpert.common.utils.ext.sharedpreferences.putSpValue
import com.github.gzuliyujiang.oaid.DeviceID
import com.github.gzuliyujiang.oaid.IGetter
import com.github.gzuliyujiang.oaid.OAIDRom
import com.huawei.hms.ads.identifier.AdvertisingIdClient
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.message.PushAgent
import com.umeng.message.api.UPushRegisterCallback
import com.umeng.socialize.PlatformConfig
import kotlinx.coroutines.launch
import org.android.agoo.honor.HonorRegister
import org.android.agoo.huawei.HuaWeiRegister
import org.android.agoo.mezu.MeizuRegister
import org.android.agoo.oppo.OppoRegister
import org.android.agoo.vivo.VivoRegister
import org.android.agoo.xiaomi.MiPushRegistar

/**
 * 友盟工具
 */
object UmengManager {

    private const val TAG = "UmengManager"

    const val UMENG_DEVICE_TOKEN = "umeng_device_token"

    const val UMENG_OAID = "umeng_oaid"

    /**
     * Starts as a no-op, so an offline message forwarded before init sets a callback is dropped.
     */
    private var mOfflineMessageCallback: ((String) -> Unit) = {}

    fun init(
        application: Application,
        appKey: String,
        channel: String,
        pushSecret: String,
        wxKey: String,
        wxSecret: String,
        fileProviderAuth: String,
        offlineMessageCallback: ((String) -> Unit)
    ) {
        UMConfigure.init(application, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, pushSecret)
        // Returns at once; the OAID is stored in preferences later by fetchOaid's callback or
        // coroutine.
        fetchOaid(application)
        UMConfigure.setLogEnabled(false)
        //选用AUTO页面采集模式
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
   initPush(application)
        initFactoryPushChannel(application)

        //友盟配置微信登录
       PlatformConfig.setWeixin(wxKey, wxSecret)
       PlatformConfig.setWXFileProvider(fileProviderAuth)

        // Set only after all SDK setup; until this line runs, onOfflineMessage still calls the
        // previous callback.
        mOfflineMessageCallback = offlineMessageCallback
    }


    fun initPush(context: Context) {
        val pushAgent = PushAgent.getInstance(context)
        pushAgent.register(object : UPushRegisterCallback {
            // Caches the token so getToken can read it without the SDK; each successful
            // registration overwrites the stored value.
            override fun onSuccess(deviceToken: String) {
                context.putSpValue(UMENG_DEVICE_TOKEN, deviceToken)
                Dog.i(TAG, "注册成功：deviceToken：-------->  $deviceToken")
            }

            // Failure is only logged, so any previously stored token stays in place.
            override fun onFailure(errCode: String, errDesc: String) {
                Dog.e(
                    TAG,
                    "注册失败：-------->  errCode:" + errCode + ",errDesc:" + errDesc + "\n packageName = " + context.packageName
                )
            }
        })
    }


    /**
     * 设置各个厂商通道的 app_key 和 app_secret
     */
    private fun initFactoryPushChannel(application: Application) {
        // Xiaomi, Meizu and Oppo read their ids and keys from string resources; Huawei, Vivo and
        // Honor are registered with the application alone.
        MiPushRegistar.register(
            application,
            application.getString(R.string.umeng_push_xiaomi_app_id), application.getString(
                R.string.umeng_push_xiaomi_app_key
            )
        )

        HuaWeiRegister.register(application)

        MeizuRegister.register(
            application,
            application.getString(R.string.umeng_push_meizu_app_id), application.getString(
                R.string.umeng_push_meizu_app_key
            )
        )

        OppoRegister.register(
            application, application.getString(R.string.umeng_push_oppo_app_key),
            application.getString(R.string.umeng_push_oppo_app_secret)
        )

        VivoRegister.register(application)

        HonorRegister.register(application)

    }


    /**
     * 获取推送token
     */
    fun getToken(context: Context): String {
        // Empty until a push registration has succeeded and stored a token.
        return context.getSpValue(UMENG_DEVICE_TOKEN, "")
    }

    fun getOAID(context: Context): String {
        //未展示过隐私提醒时，oaid返回为空
        val privateRemindShow =
            BaseApplication.CONTEXT.getSpValue(BaseAppInitializer.PREF_PRIVATE_REMIND_SHOWED, false)
        // Reads the flag through BaseApplication.CONTEXT, not the passed context; until the
        // privacy reminder has been shown, this returns empty even when an OAID is stored.
        if (!privateRemindShow) return ""

        return context.getSpValue(UMENG_OAID, "")
    }


    fun onAppStart(context: Context) {
        PushAgent.getInstance(context).onAppStart()
    }

    /**
     * Meant to be paired with onPageEnd using the same pageName, so page timing and the session
     * resume are recorded together.
     */
    fun onPageStart(context: Context, pageName: String) {
        MobclickAgent.onPageStart(pageName)
        MobclickAgent.onResume(context)
    }

    /**
     * Counterpart of onPageStart; it ends the page record and pauses the session for this context.
     */
    fun onPageEnd(context: Context, pageName: String) {
        MobclickAgent.onPageEnd(pageName)
        MobclickAgent.onPause(context)
    }

    fun onOfflineMessage(url: String) {
        Dog.d("OfflinePushActivityLog", "onOfflineMessage")
        mOfflineMessageCallback.invoke(url)
    }

    fun preInit(application: Context, appKey: String, channel: String) {
        UMConfigure.preInit(application, appKey, channel)
    }


    private fun fetchOaid(application: Application) {
        // On Huawei and Honor devices the vendor advertising-id clients are queried in a
        // coroutine; all other devices use the DeviceID lookup.
        if (OAIDRom.isHuawei() || OAIDRom.isHonor()) {
            AppScope.launch {
                val advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(application)
                // An empty Huawei id falls back to the Honor client, and the Honor id is stored
                // even if it is also empty.
                if (advertisingIdInfo.id.isEmpty()) {
                    val honorIdInfo =
                        com.hihonor.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(
                            application
                        )
                    application.putSpValue(UMENG_OAID, honorIdInfo.id)
                } else {
                    application.putSpValue(UMENG_OAID, advertisingIdInfo.id)
                }
            }
        } else {
            DeviceID.getOAID(application, object : IGetter {

                // Errors are ignored, so any OAID stored earlier stays in place.
                override fun onOAIDGetError(error: Exception) {

                }

                override fun onOAIDGetComplete(result: String) {
                    application.putSpValue(UMENG_OAID, result)
                }
            })
        }
    }
}
