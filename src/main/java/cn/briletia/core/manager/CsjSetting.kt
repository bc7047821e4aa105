/*
 * Configures and starts the TTVfSdk ad SDK. Callers set the mutable fields on this singleton, then
 * call init. Init registers a provider entry with AdProviderLoader, copies those fields into a
 * TTVfConfig builder and starts the SDK. The fields are read only inside init, so changes made
 * after it have no effect on that run. The exception is initCallback, which is read only when the
 * SDK reports its result.
 */
package cn.briletia.core.manager

import android.content.Context

import cn.briletia.core.cjs.provider.CsjProvider
import cn.briletia.core.config.AdProviderLoader
import cn.briletia.core.config.NebulaeAdConfig
import cn.briletia.core.entity.AdProviderEntity
import cn.briletia.core.utils.ext.loge

import com.bykv.vk.openvk.TTCustomController
import com.bykv.vk.openvk.TTVfConfig
import com.bykv.vk.openvk.TTVfSdk

/*
 * 描述: 穿山甲相关配置
 */
object CsjSetting {
    /**
     * 设置媒体的app是否是付费app<br></br>
     * 默认为false：是免费app，true：是付费app<br></br>
     */
    var isPaid: Boolean = false

    /**
     * 隐私合规控制器，默认使用 [MyTTController]<br></br>
     */
    var customController: TTCustomController? = MyTTController()

    /**
     * 设置主题可以使状态栏和标题栏颜色和应用主体颜色一致<br></br>
     * 0：表示黑色状态栏和标题栏，1：表示白色状态栏和标题栏<br></br>
     */
    var themeStatus: Int = 0


    /** 标题栏主题  */
    var titleBarTheme: Int = 0

    /**
     * 设置允许或禁止应用下载相关的弹窗<br></br>
     * 针对应用的下载弹窗管理，有助于合规调用避免频繁弹窗，一般情况传true允许弹窗<br></br>
     */
    var allowShowNotify: Boolean = true

    /**
     * 是否开启debug模式<br></br>
     */
    var debug = NebulaeAdConfig.isDebug()

    /**
     * 直接下载模式的网络类型，在这些网络下用户点击下载将直接开始下载，
     * 不会弹出提供给用户二次确认的弹窗
     */
    var directDownloadNetworkType: Int = 5

    /**
     * 声明是否支持多进程<br></br>
     */
    var supportMultiProcess = true

    /**
     * SDK 初始化回调
     */
    var initCallback: TTVfSdk.InitCallback? = null

    /**
     * 设置页面的关键字<br></br>
     */
    var keywords: String? = null
    /**
     * 设置内容<br></br>
     */
    var data: String? = null

    /**
     * Asks the SDK on every read, so it reflects the current state rather than a cached value.
     */
    val isInitSuccess get() = TTVfSdk.isInitSuccess()

    /**
     * Fetched once, when this object is first accessed, and the same reference is returned on
     * later reads.
     */
    val mTTAdManager = TTVfSdk.getVfManager()

    fun init(context: Context, adProviderType: String, csjAdAppId: String, appName: String) {
        AdProviderLoader.addProvider(AdProviderEntity(adProviderType, csjAdAppId, CsjProvider::class.java.name))

        //设置API的一些接口
        val ttAdConfig = TTVfConfig.Builder()
            .appId(csjAdAppId)
            .appName(appName)
            .useTextureView(false) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
            .needClearTaskReset()
            .themeStatus(themeStatus)
            .titleBarTheme(titleBarTheme)
            .allowShowNotify(allowShowNotify) // 是否允许sdk展示通知栏提示
            .debug(debug)
            .directDownloadNetworkType()
            .supportMultiProcess(supportMultiProcess)
            .paid(isPaid)
            .asyncInit(false)


        // Optional values are passed to the builder only when they are non-null; a null leaves the
        // builder's own default in place.
        keywords?.let {
            ttAdConfig.keywords(it)
        }

        data?.let {
            ttAdConfig.data(it)
        }

        // Setting customController to null means no controller is passed to the builder at all.
        customController?.let {
            ttAdConfig.customController(it)
        }

        // Failures are logged with their code and message before being forwarded. If initCallback
        // is null, the result goes no further than that log.
        TTVfSdk.init(context, ttAdConfig.build(), object : TTVfSdk.InitCallback {
            override fun success() {
                initCallback?.success()
            }

            override fun fail(code: Int, msg: String?) {
                loge("code: $code   msg:$msg")
                initCallback?.fail(code, msg)
            }
        })

    }

}
