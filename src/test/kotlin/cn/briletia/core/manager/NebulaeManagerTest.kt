/*
 * Runs NebulaeManager's init against NebulaeStubServer and then checks what it fetched: the Nebula
 * provider's app id, a splash config with its weights and request id, a statistics upload, and a
 * config request rejected for a wrong signature. Each step waits on the stub, and tearDown stops
 * it.
 */
package cn.briletia.core.manager

import cn.briletia.core.base.net.ConstantParam
import cn.briletia.core.config.AdProviderLoader
import cn.briletia.core.config.AdProviderType
import cn.briletia.core.nebulae.model.bean.ConfigsGroup
import cn.briletia.core.nebulae.net.NebulaeApiService
import cn.briletia.core.nebulae.net.repository.NebulaeRepository
import cn.briletia.stub.NebulaeStubServer
import cn.net.telridor.martin.consts.Hosts
import cn.net.telridor.martin.consts.satellink.SatelLinkConfig
import cn.net.telridor.martin.consts.satellink.SatelLinkPositions
import java.net.URI
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class NebulaeManagerTest {

    @After
    fun tearDown() = NebulaeStubServer.stop()

    /**
     * Polls for up to 15 seconds, idling the main looper and sleeping 20 ms between checks; it
     * returns quietly on timeout, so callers assert afterwards.
     */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    /**
     * The callback value can be a ConfigsGroup or, as the signature case shows, an error text;
     * null means no answer came within waitFor's limit.
     */
    private fun config(alias: String): Any? {
        var result: Any? = null
        NebulaeRepository.getNebulaeConfig(alias) { result = it }
        waitFor { result != null }
        return result
    }

    @Test
    fun initFetchesTheAppIdsThenConfigsAreSignedAndServed() {
        // The stub must sit on the port of whichever host the mode selects.
        NebulaeStubServer.start(URI(if (Hosts.isOnlineMode()) ConstantParam.ONLINE_HOST else ConstantParam.TEST_HOST).port)
        // as MartinAppInitializer.initSatelLink does
        NebulaeManager.setMediaID(SatelLinkConfig.mediaId).setAppKey(SatelLinkConfig.appKey)
            .setAppSecret(SatelLinkConfig.appSecret).setOnline(Hosts.isOnlineMode()).setWebViewUa("martin-test-ua")
            .init(RuntimeEnvironment.getApplication())
        waitFor { NebulaeManager.isInitialized() }
        assertTrue(NebulaeManager.isInitialized())
        assertEquals("xlyb-test-app", AdProviderLoader.getProvider(AdProviderType.Nebula.value)?.appId)

        val splash = config(SatelLinkConfig.getSdkPosition(SatelLinkPositions.SPLASH)) as ConfigsGroup
        assertEquals(listOf("XLYB" to 70, "CSJ" to 30), splash.map { it.sdk to it.weight })
        assertTrue(NebulaeRepository.mReqId["xlyb_splash"]!!.isNotEmpty())

        NebulaeRepository.upInfo("xlyb_splash", "{\"is_fill\":1}")
        waitFor { NebulaeStubServer.statistics("xlyb_splash").isNotEmpty() }
        assertEquals(listOf("{\"is_fill\":1}"), NebulaeStubServer.statistics("xlyb_splash"))

        // APP_SECRET is global: a wrong one makes the stub refuse the signature, and finally
        // restores it for later tests.
        NebulaeApiService.APP_SECRET = "not-the-secret"
        try {
            assertEquals("invalid signature", config(SatelLinkConfig.getSdkPosition(SatelLinkPositions.BANNER)))
        } finally {
            NebulaeApiService.APP_SECRET = SatelLinkConfig.appSecret
        }
    }
}
