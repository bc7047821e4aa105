/*
 * Registers the Kuaishou provider entry with AdProviderLoader and builds an SdkConfig from
 * showNotification, debug and a fresh BaseKsController. It then starts KsAdSDK and stores the
 * SDK's load manager. Set the two flags before calling init, because they are read only there.
 */
package cn.briletia.core.manager

import android.content.Context

import cn.briletia.core.config.AdProviderLoader
import cn.briletia.core.entity.AdProviderEntity
import cn.briletia.core.ks.BaseKsController
import cn.briletia.core.ks.provider.KsProvider

import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.SdkConfig

/*
 * 描述: 快手相关配置
 */
object KsSetting {

    /**
     * 显示下载通知
     *
     */
    var showNotification = false

    /**
     * 输出日志
     */
    var debug = true

    /**
     * 实例ks的物料获取管理器，
     */
    var mKsManager: KsLoadManager? = null

    fun init(context: Context, adProviderType: String, ksAdAppId: String, appName: String) {

        AdProviderLoader.addProvider(
            AdProviderEntity(
                adProviderType,
                ksAdAppId,
                KsProvider::class.java.name
            )
        )

        //SDK初始化属性设置
        val sdkConfig = SdkConfig.Builder()
            //开发者个人信息获取接口
            .customController(BaseKsController())
            //您需要把AppId注册到快手联盟
            .appId(ksAdAppId)
            //应用名称
            .appName(appName)
            // 进度弹窗是否展示
            .showNotification(showNotification)
            .debug(debug) // 是否debug
            .build()

        // mKsManager stays null until this runs, and each call to init replaces it with the
        // manager the SDK returns.
        KsAdSDK.init(context, sdkConfig)
        mKsManager = KsAdSDK.getLoadManager()

    }

}
