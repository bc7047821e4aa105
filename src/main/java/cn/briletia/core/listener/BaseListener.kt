package cn.briletia.core.listener

/**
 * Callbacks shared by every ad type. All have empty bodies, so callers override only what they need.
 */
interface BaseListener {

    fun onAdStartRequest(providerType: String) {}

    fun onAdFailed(providerType: String, failedMsg: String?) {}

    /**
     * Every provider failed, or the request timed out.
     */
    fun onAdFailedAll(failedMsg: String?) {}

    fun onStartDownload(providerType: String) {}

    fun onFinishDownload(providerType: String) {}

    fun onStartInstall(providerType: String) {}

    fun onFinishInstall(providerType: String) {}

    fun onLeftApp(providerType: String) {}
}
