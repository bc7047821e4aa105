package cn.briletia.core.manager

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import cn.briletia.core.config.AdProviderLoader
import cn.briletia.core.config.AdProviderType
import cn.briletia.core.config.NebulaeAdConfig
import cn.briletia.core.entity.AdProviderEntity
import cn.briletia.core.nebulae.model.bean.NebulaeAppIdBean
import cn.briletia.core.nebulae.net.NebulaeApiService
import cn.briletia.core.nebulae.net.repository.NebulaeRepository
import cn.briletia.core.nebulae.provider.NebulaeProvider
import cn.briletia.core.nebulae.view.WebActivity
import cn.briletia.gumpert.common.utils.Dog
import java.io.File

/**
 * Entry point of the ad SDK: the app sets it up with the builder calls, then init.
 * It is ready once the app ids of every network have been fetched.
 */
object NebulaeManager {

    lateinit var mContext: Context

    var isOnLine = true

    private var mInitialized = false

    fun isInitialized(): Boolean = mInitialized

    fun setMediaID(mediaId: String): NebulaeManager = apply { NebulaeApiService.MEDIA_ID = mediaId }

    fun setAppKey(appKey: String): NebulaeManager = apply { NebulaeApiService.APP_KEY = appKey }

    fun setAppSecret(appSecret: String): NebulaeManager = apply { NebulaeApiService.APP_SECRET = appSecret }

    fun setDebug(debug: Boolean): NebulaeManager = apply {
        NebulaeAdConfig.debug = debug
        Dog.mDebug = debug
    }

    fun setOnline(online: Boolean): NebulaeManager = apply { isOnLine = online }

    fun setWXId(wxId: String): NebulaeManager = apply { NebulaeApiService.WX_ID = wxId }

    fun setWebViewUa(ua: String): NebulaeManager = apply { NebulaeApiService.WEB_VIEW_UA = ua }

    fun setAppName(appName: String): NebulaeManager = apply { NebulaeApiService.APP_NAME = appName }

    /**
     * Fetches the app ids of the networks for the media id and registers a provider for each one it gets.
     */
    fun init(application: Application) {
        mContext = application
        NebulaeRepository.getNebulaeAppId(NebulaeApiService.MEDIA_ID) { result ->
            if (result !is NebulaeAppIdBean) {
                Dog.e("星云广告初始化失败: $result")
                return@getNebulaeAppId
            }
            val appIds = result.appids
            AdProviderLoader.addProvider(
                AdProviderEntity(AdProviderType.Nebula.value, appIds.XLYB, NebulaeProvider::class.java.name)
            )
            if (appIds.GDT.isNotEmpty()) {
                GdtSetting.init(application, AdProviderType.GDT.value, appIds.GDT)
            }
            if (appIds.CSJ.isNotEmpty()) {
                CsjSetting.init(application, AdProviderType.CSJ.value, appIds.CSJ, NebulaeApiService.APP_NAME)
            }
            if (appIds.KS.isNotEmpty()) {
                KsSetting.init(application, AdProviderType.KS.value, appIds.KS, NebulaeApiService.APP_NAME)
            }
            mInitialized = true
            Dog.i("星云广告初始化成功 $appIds")
        }
    }

    fun hasLocation(): Boolean {
        return checkPermission(Manifest.permission.ACCESS_FINE_LOCATION) ||
            checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    /**
     * The most recent location any provider knows, or null without permission.
     */
    @SuppressLint("MissingPermission")
    fun getLastKnownLocation(): Location? {
        if (!hasLocation()) return null
        val manager = mContext.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        return try {
            manager.getProviders(true)
                .mapNotNull { manager.getLastKnownLocation(it) }
                .maxByOrNull { it.time }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * first = latitude, second = longitude; 0.0 when unknown.
     */
    fun getLocation(): Pair<Double, Double> {
        val location = getLastKnownLocation() ?: return 0.0 to 0.0
        return location.latitude to location.longitude
    }

    /**
     * Id of the current boot, from the kernel.
     */
    fun getBootMark(): String {
        return try {
            File("/proc/sys/kernel/random/boot_id").readText().trim()
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Build time of the installed system, which changes with each system update.
     */
    fun getUpdateMark(): String = Build.TIME.toString()

    /**
     * Opens an ad landing page in the SDK's web page.
     */
    fun webViewJumpLogic(context: Context, url: String) {
        val intent = Intent(context, WebActivity::class.java).putExtra("url", url)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    private fun checkPermission(permission: String): Boolean {
        return mContext.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid()) ==
            PackageManager.PERMISSION_GRANTED
    }
}
