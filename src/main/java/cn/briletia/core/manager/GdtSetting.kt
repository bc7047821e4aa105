/*
 * Registers the GDT provider entry with AdProviderLoader, then starts GDTAdSdk with the same app
 * ID.
 */
package cn.briletia.core.manager

import android.content.Context

import cn.briletia.core.config.AdProviderLoader
import cn.briletia.core.entity.AdProviderEntity
import cn.briletia.core.gdt.provider.GdtProvider

import com.qq.e.comm.compliance.DownloadConfirmListener
import com.qq.e.comm.managers.GDTAdSdk

object GdtSetting {
    /**
     * 下载确认回调<br></br>
     * 开发者可以根据回调结果融合自己的下载前弹窗提示逻辑，
     * 将自定义的下载确认弹窗的结果反馈给广点通SDK。<br></br>
     */
    var downloadConfirmListener: DownloadConfirmListener? = null

    /**
     * Generates a Java overload without gdtIdMap, so Java callers can leave it out just as Kotlin
     * callers can.
     */
    @JvmOverloads
    fun init(
        context: Context,
        adProviderType: String,
        gdtAdAppId: String,
        gdtIdMap: Map<String, String>? = null
    ) {
        // Registration comes before the SDK starts, the same order the other setting objects in
        // this package use.
        AdProviderLoader.addProvider(
            AdProviderEntity(
                adProviderType,
                gdtAdAppId,
                GdtProvider::class.java.name
            )
        )
        GDTAdSdk.init(context, gdtAdAppId)
    }
}
