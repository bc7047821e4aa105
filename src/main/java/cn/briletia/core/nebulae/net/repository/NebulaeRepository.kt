/*
 * Sends the SDK's ad-related form requests: app id lookup, placement config, ad fetch and
 * statistics upload. Each method first checks connectivity and returns early if offline, then
 * builds a form body carrying a req_id and starts the call through the inherited launch, keyed by
 * method name plus media id or position. The ad fetch and the statistics upload read their req_id
 * per position from the shared mReqId map.
 */
package cn.briletia.core.nebulae.net.repository

import cn.briletia.core.base.net.APIResult
import cn.briletia.core.config.AdProviderLoader
import cn.briletia.core.config.AdProviderType
import cn.briletia.core.listener.BaseListener
import cn.briletia.core.manager.NebulaeManager
import cn.briletia.core.nebulae.model.bean.NebulaeAd
import cn.briletia.core.nebulae.net.BaseRepository
import cn.briletia.core.nebulae.net.NebulaeRetrofitClient
import cn.briletia.gumpert.common.utils.Dog
import cn.briletia.core.utils.NetUtil
import java.util.UUID
import okhttp3.FormBody

object NebulaeRepository : BaseRepository() {

    /**
     * Keyed by position. The methods here only read it, and a missing position sends an empty
     * req_id.
     */
    val mReqId: MutableMap<String, String> = mutableMapOf()

    fun getNebulaeAppId(
        mediaId: String,
        result: (callback: Any) -> Unit,
    ) {
        if (!NetUtil.isNetworkConnected(NebulaeManager.mContext)) {
            // The callback takes Any: -1 means offline, success passes response.data and error
            // passes the exception message, so callers must check the type.
            result.invoke(-1)
            Dog.i("没有网络")
            return
        }
        val builder = FormBody.Builder()
        // A fresh UUID for each call, never stored in mReqId.
        builder.addEncoded("req_id", UUID.randomUUID().toString())
        val requestBody = builder.build()
        // The key joins name and id, e.g. mediaId "123" gives "getNebulaeAppId123".
        launch("getNebulaeAppId${mediaId}") {
            when (val response = safeApiCall {
                executeResponseAppid(
                    NebulaeRetrofitClient.service.getNebulaeAdAppId("sdk/appid/${mediaId}", requestBody)
                )
            }) {
                is APIResult.Success -> {
                    result.invoke(response.data)
                }
                is APIResult.Error -> {
                    result.invoke(response.exception.msg)
                }
            }
        }
    }

    fun getNebulaeConfig(
        position: String,
        result: (callback: Any) -> Unit,
    ) {
        // Generated before the network check and handed, with the body, to NebulaeConfigRequest.
        val reqId = UUID.randomUUID().toString()
        if (!NetUtil.isNetworkConnected(NebulaeManager.mContext)) {
            result.invoke(-1)
            Dog.i("没有网络")
            return
        }
        val builder = FormBody.Builder()
        builder.addEncoded("req_id", reqId)
        val requestBody = builder.build()

        launch(
            "getNebulaeConfig${position}",
            NebulaeConfigRequest(result, position, requestBody, reqId)
        )
    }

    fun getNebulaeAd(
        position: String,
        providerType: String,
        listener: BaseListener,
        result: (callback: ArrayList<NebulaeAd>) -> Unit,
    ) {
        if (!NetUtil.isNetworkConnected(NebulaeManager.mContext)) {
            Dog.i("没有网络")
            // Failures go to the listener tagged with providerType; result is called only with ad
            // data.
            listener.onAdFailed(providerType, "没有网络")
            return
        }
        val builder = FormBody.Builder()
        builder.addEncoded("req_id", mReqId[position] ?: "")
        val requestBody = builder.build()

        launch("getNebulaeAd${position}") {
            when (val nebulaeResponse = safeApiCall {
                // The path is sdk/ad/<Nebula provider appId>/<position>, e.g. appId "a1" and
                // position "p9" give "sdk/ad/a1/p9".
                executeResponseAd(
                    NebulaeRetrofitClient.service.getNebulaeAd("sdk/ad/${AdProviderLoader.getProvider(AdProviderType.Nebula.value)?.appId}/${position}", requestBody)
                )
            }) {
                is APIResult.Success -> {
                    result.invoke(nebulaeResponse.data)
                }
                is APIResult.Error -> {
                    listener.onAdFailed(providerType, nebulaeResponse.exception.msg)
                }
            }
        }
    }

    /**
     * Fire-and-forget, with no callback, and offline calls are only logged.
     */
    fun upInfo(position: String, statistics: String) {
        if (!NetUtil.isNetworkConnected(NebulaeManager.mContext)) {
            Dog.i("没有网络")
            return
        }
        val builder = FormBody.Builder()
        // addEncoded sends the value as given, so statistics must already be form-encoded.
        builder.addEncoded("statistics", statistics)
        builder.addEncoded("req_id", mReqId[position] ?: "")
        val requestBody = builder.build()

        launch("upInfo${position}", NebulaeUpInfoRequest(position, requestBody))
    }

}
