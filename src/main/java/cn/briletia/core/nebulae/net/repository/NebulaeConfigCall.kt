/*
 * Builds the config path from the registered Nebula provider's appId and the position. It posts
 * the form body and lets NebulaeRepository.executeResponse turn the reply into an APIResult.
 */
package cn.briletia.core.nebulae.net.repository

import cn.briletia.core.base.net.APIResult
import cn.briletia.core.config.AdProviderLoader
import cn.briletia.core.config.AdProviderType
import cn.briletia.core.nebulae.model.bean.ConfigsGroup
import cn.briletia.core.nebulae.net.NebulaeRetrofitClient
import okhttp3.FormBody

/**
 * Fetches the Nebula ad configuration for a position and unwraps the response.
 */
internal class NebulaeConfigCall(
    private val position: String,
    private val requestBody: FormBody,
) : suspend () -> APIResult<ConfigsGroup> {

    /**
     * With appId 42 and position 7, the path is sdk/config/42/7. The provider is looked up again
     * on each call.
     */
    override suspend fun invoke(): APIResult<ConfigsGroup> =
        NebulaeRepository.executeResponse(
            NebulaeRetrofitClient.service.getNebulaeAdConfig(
                "sdk/config/${AdProviderLoader.getProvider(AdProviderType.Nebula.value)?.appId}/${position}",
                requestBody
            )
        )
}
