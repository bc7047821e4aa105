/*
 * Starts the app's third-party services in an order that depends on whether the user has signed
 * the privacy agreement. onCreate always registers the router and pre-initialises Umeng. The
 * analytics bundle runs only after signing, either at startup or later through
 * initAfterAgreementSigned; it covers the web core, push, load states, ads, one-key login and an
 * idle-time web view pool. The main-process hook sets log output and cities and, again only after
 * signing, starts location. Ad setup uses a user agent taken from the web settings and escaped to
 * printable ASCII.
 */
package cn.net.telridor.martin

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.util.Log
import cn.briletia.core.config.NebulaeAdConfig
import cn.briletia.core.manager.NebulaeManager
import cn.briletia.gumpert.advertisment.SatelLinkManager
import cn.briletia.gumpert.advertisment.util.MyImageLoader
import cn.briletia.gumpert.common.base.BaseAppInitializer
import cn.briletia.gumpert.common.base.BaseApplication
import cn.briletia.gumpert.common.router.RouterFlags
import cn.briletia.gumpert.common.router.RouterManager
import cn.briletia.gumpert.common.utils.Dog
import cn.briletia.gumpert.common.utils.city.CityFactory
import cn.briletia.gumpert.locaiton.LocationManager
import cn.briletia.gumpert.umeng.UmengManager
import cn.net.telridor.martin.consts.Hosts
import cn.net.telridor.martin.consts.satellink.SatelLinkConfig
import cn.net.telridor.martin.consts.satellink.SatelLinkPositions
import cn.net.telridor.martin.thirdsparty.shanyan.ShanYanRepo
import cn.net.telridor.martin.ui.RedirectActivity
import cn.net.telridor.martin.utils.ChannelReader
import cn.net.telridor.martin.utils.MartinRouter
import cn.net.telridor.martin.web.AppWebViewPool
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.kingja.loadsir.core.LoadSir
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.TbsListener
import com.tencent.smtt.sdk.WebSettings
import com.umeng.message.PushAgent
import java.util.HashMap

object MartinAppInitializer : BaseAppInitializer() {
    /**
     * Router registration and Umeng pre-init sit before the agreement check, so they run on every
     * start, while everything else waits for consent.
     */
    override fun onCreate(application: BaseApplication) {
        RouterManager.register(MartinRouter)
        UmengManager.preInit(
            application,
            application.getString(R.string.ummeng_app_key),
            application.getString(R.string.app_name)
        )
        if (isPrivateAgreementSigned(application)) {
            initAnalytic(application)
        }
    }

    /**
     * Runs its steps in sequence on the calling thread, with the X5 setup ahead of the ad setup
     * that reads the web view user agent.
     */
    private fun initAnalytic(application: Application) {
        initX5(application)
        initUmeng(application)
        initLoadSir()
        initSatelLink(application)
        initShanYan(application)

        // Returning false removes the handler after one run, so the web view pool is
        // pre-initialised once, the next time this thread's queue goes idle, and not during
        // startup itself.
        Looper.myQueue().addIdleHandler {
            AppWebViewPool.preInit()
            Dog.d("AppWebViewPool", "preInit")
            false
        }
    }

    override fun initOnMainProcess(application: BaseApplication) {
        // Logging is on only when the resource string is exactly "true"; any other value, "TRUE"
        // included, turns it off.
        Dog.mDebug = application.getString(R.string.log_enable) == "true"
        CityFactory.initAllCities(application)

        // Location starts here only if consent was already given; otherwise
        // initAfterAgreementSigned starts it later.
        if (isPrivateAgreementSigned(application)) {
            LocationManager.init()
        }
    }

    override fun initOnOtherProcess(application: BaseApplication) {
    }

    private fun initShanYan(application: Application) {
        OneKeyLoginManager.getInstance()
            .init(application, application.getString(R.string.shanyan)) { code, result ->
                Dog.d("OneKeyLoginManager", "$code    $result")
                // Phone info is requested only when init returns code 1022, and re-get success is
                // recorded only if that second call also returns 1022; any other code is just
                // logged and leaves ShanYanRepo unchanged.
                if (code == 1022) {
                    ShanYanRepo.setInitSuccess(true)
                    OneKeyLoginManager.getInstance().getPhoneInfo { infoCode, infoResult ->
                        Dog.d("OneKeyLoginManager", "$infoCode    $infoResult")
                        if (infoCode == 1022) {
                            ShanYanRepo.setReGetSuccess(true)
                        }
                    }
                }
            }
    }

    /**
     * The ad SDK gets the inverse of online mode, while NebulaeManager below gets online mode
     * itself; both use the same ids and user agent. Links opened from ad web views are routed as
     * third-party pages when flagged as ads and are shown in the app otherwise.
     */
    private fun initSatelLink(application: Application) {
        SatelLinkManager.init(
            application,
            SatelLinkConfig.mediaId,
            SatelLinkConfig.appKey,
            SatelLinkConfig.appSecret,
            !Hosts.isOnlineMode(), getWebViewUa(),
            webViewJumpLogic = { url, isSatelLinkAd ->
                RouterManager.route(
                    context = application,
                    url = url,
                    flag = if (isSatelLinkAd) RouterFlags.FLAG_THIRD_PARTY_PAGE else RouterFlags.FLAG_SHOW_IN_APP
                )
            }) {
            // The trailing lambda supplies coordinates on demand; with no location fix each part
            // falls back to 0.0, giving the pair (0.0, 0.0).
            val latitude = LocationManager.getLocation()?.latitude ?: 0.0
            val longitude = LocationManager.getLocation()?.longitude ?: 0.0
            latitude to longitude
        }


        NebulaeManager.setMediaID(SatelLinkConfig.mediaId)
            .setAppKey(SatelLinkConfig.appKey)
            .setAppSecret(SatelLinkConfig.appSecret)
            .setDebug(application.getString(R.string.log_enable) == "true")
            .setOnline(Hosts.isOnlineMode())
            .setWXId(application.getString(R.string.weixin_key))
            .setWebViewUa(getWebViewUa())
            .setAppName(application.getString(R.string.app_name))
            .init(application)

        //设置广告资源位id
        NebulaeAdConfig.mAdIdMap = mutableMapOf(
            "ad_splash" to SatelLinkConfig.getSdkPosition(SatelLinkPositions.SPLASH),
            "ad_banner" to SatelLinkConfig.getSdkPosition(SatelLinkPositions.BANNER),
            "ad_inter" to SatelLinkConfig.getSdkPosition(SatelLinkPositions.INTER)
        )

        // Ad image loading is handed to MyImageLoader through this config field, set after the
        // slot map built from the splash, banner and interstitial positions.
        NebulaeAdConfig.customImageLoader = MyImageLoader()
    }

    private fun initUmeng(application: Application) {
        val pushAgent: PushAgent = PushAgent.getInstance(application)
        // The push resource package is a fixed string, not read from application.packageName.
        pushAgent.resourcePackageName = "cn.net.telridor.martin"
        // An offline push opens RedirectActivity with the target url and a flag to show the
        // splash. FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application
        // context, not from an activity.
        UmengManager.init(application,
            appKey = application.getString(R.string.ummeng_app_key),
            channel = ChannelReader.channel,
            pushSecret = application.getString(R.string.ummeng_push_secert),
            wxKey = application.getString(R.string.weixin_key),
            wxSecret = application.getString(R.string.weixin_secert),
            application.packageName + ".fileprovider",
            offlineMessageCallback = { url ->
                Dog.d("OfflinePushActivityLog", "OnReceiveOfflineMessage")
                val intent = Intent(BaseApplication.CONTEXT, RedirectActivity::class.java)
                intent.putExtra("push_target_url", url)
                intent.putExtra("need_show_splash", true)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                BaseApplication.CONTEXT.startActivity(intent)
            })
    }

    /**
     * The TBS settings map is applied before the core is initialised, and core downloads are
     * allowed without Wi-Fi. The listener only logs, and both init callbacks are empty, so startup
     * does not wait for the core.
     */
    private fun initX5(application: Application) {
        val map = HashMap<String, Any>()
        map["use_speedy_classloader"] = true
        map["use_dexloader_service"] = true
        QbSdk.initTbsSettings(map)
        QbSdk.setDownloadWithoutWifi(true)
        QbSdk.setTbsListener(object : TbsListener {
            override fun onDownloadFinish(code: Int) {
                Log.e(" QbSdk  ", "内核下载完成:" + code)
            }

            override fun onInstallFinish(code: Int) {
                Log.e(" QbSdk  ", "安装完成: " + code)
            }

            override fun onDownloadProgress(progress: Int) {
                Log.e(" QbSdk  ", "下载内核中： " + progress)
            }
        })
        QbSdk.canLoadX5(application)
        QbSdk.initX5Environment(application, object : QbSdk.PreInitCallback {
            override fun onCoreInitFinished() {}
            override fun onViewInitFinished(isX5: Boolean) {}
        })

        QbSdk.preInit(application, object : QbSdk.PreInitCallback {
            override fun onCoreInitFinished() {
            }

            override fun onViewInitFinished(isX5: Boolean) {
            }
        })
    }

    private fun getWebViewUa(): String {
        // Falls back to the JVM http.agent property if the web settings call throws.
        val userAgent: String = try {
            WebSettings.getDefaultUserAgent(BaseApplication.CONTEXT)
        } catch (e: Exception) {
            System.getProperty("http.agent")
        }

        // Escape characters outside printable ASCII so the value is a valid header
        val sb = StringBuffer()
        var i = 0
        val length = userAgent.length
        while (i < length) {
            val c = userAgent[i]
            if (c.code > 31 && c.code < 127) {
                sb.append(c)
            } else {
                sb.append(String.format("\\u%04x", c.code))
            }
            i++
        }
        return sb.toString()
    }

    /**
     * Runs the analytics bundle and location after the user accepts, using the static application
     * context because no instance is passed in here.
     */
    override fun initAfterAgreementSigned() {
        initAnalytic(BaseApplication.CONTEXT)
        LocationManager.init()
    }

    private fun initLoadSir() {
        // Builds LoadSir without adding any callbacks.
        LoadSir.beginBuilder().build()
    }
}
