/*
 * Sends a WeChat SDK request that opens the mini program named by applet_id with the given type.
 * It shows a toast and returns if NebulaeApiService.WX_ID is empty, and returns silently when
 * PackageUtils.hasWX() is false.
 */
package cn.briletia.core.utils

import android.content.Context

import cn.briletia.core.nebulae.net.NebulaeApiService

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 启动小程序
 */
object AdWxApiUtils {

    fun launchApplet(context: Context, applet_id: String, applet_path: String, miniProgramType: Int) {
        if (NebulaeApiService.WX_ID.isEmpty()) {
            ToastUtils.showToast(context, "请查看是否传入了微信ID")
            return
        }

        if (!PackageUtils.hasWX()) {
            return
        }
        val wxapi = WXAPIFactory.createWXAPI(context, NebulaeApiService.WX_ID)
        val req = WXLaunchMiniProgram.Req()
        req.userName = applet_id
        req.miniprogramType = miniProgramType
        // An empty path leaves req.path unset.
        if (applet_path.isNotEmpty()) {
            req.path = applet_path
        }
        wxapi.sendReq(req)
    }
}
