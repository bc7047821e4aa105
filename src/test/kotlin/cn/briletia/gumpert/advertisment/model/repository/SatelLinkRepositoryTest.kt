/*
 * Runs SatelLinkRepository.getSatelLinkAd against a local stub server. The tests check parsed ad
 * groups, the form fields sent, error results, a wrong secret, and a show tracker hit once for two
 * reports. setUp starts the stub, initializes SatelLinkManager, then sets NebulaeManager's
 * context, in that order. tearDown stops the stub after each test.
 */
package cn.briletia.gumpert.advertisment.model.repository

import cn.briletia.core.manager.NebulaeManager
import cn.briletia.gumpert.advertisment.SatelLinkManager
import cn.briletia.gumpert.advertisment.model.bean.SatelLinkAdGroup
import cn.briletia.gumpert.advertisment.net.ConstantParam
import cn.briletia.gumpert.advertisment.net.SatelLinkApiService
import cn.briletia.gumpert.advertisment.track.SatelLinkAdHelper
import cn.briletia.gumpert.common.model.APIResult
import cn.briletia.stub.SatelLinkStubServer
import cn.net.telridor.martin.consts.Hosts
import cn.net.telridor.martin.consts.satellink.SatelLinkConfig
import cn.net.telridor.martin.consts.satellink.SatelLinkPositions
import java.net.URI
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SatelLinkRepositoryTest {

    @Before
    fun setUp() {
        // The port comes from the same host constant the client picks for the current mode, so the
        // client's requests reach the stub.
        SatelLinkStubServer.start(URI(if (Hosts.isOnlineMode()) ConstantParam.ONLINE_HOST else ConstantParam.TEST_HOST).port)
        // as MartinAppInitializer.initSatelLink does
        SatelLinkManager.init(RuntimeEnvironment.getApplication(), SatelLinkConfig.mediaId, SatelLinkConfig.appKey,
            SatelLinkConfig.appSecret, !Hosts.isOnlineMode(), "martin-test-ua", { _, _ -> }) { 0.0 to 0.0 }
        // then NebulaeManager.init, whose context NetUtil reads for both networks
        NebulaeManager.mContext = RuntimeEnvironment.getApplication()
    }

    @After
    fun tearDown() = SatelLinkStubServer.stop()

    /**
     * Blocks the test thread until the result arrives. After 20 s, withTimeout throws instead of
     * letting the test hang.
     */
    private fun fetch(position: String, page: String) =
        runBlocking { withTimeout(20_000) { SatelLinkRepository.getSatelLinkAd(position, page) } }

    @Test
    fun fetchesThePositionsAdsAndCountsTheirTrackers() {
        val services = fetch(SatelLinkConfig.getPosition(SatelLinkPositions.MINE_SERVICES), "1")
        // The cast throws ClassCastException when the result is an Error, which fails the test
        // with that exception.
        assertEquals(listOf("违章查询", "洗车"), (services as APIResult.Success<SatelLinkAdGroup>).data.map { it.title })

        val feed = (fetch("pos_home_feed_1", "2") as APIResult.Success<SatelLinkAdGroup>).data
        // The ad types come back in the order the stub sends them for page 2.
        assertEquals(listOf(1, 2, 3, 4, 1), feed.map { it.ad_type })
        // lastForm holds the form fields of the stub's latest request, so these checks read the
        // feed request just made.
        assertEquals("2", SatelLinkStubServer.lastForm()["page"])
        assertEquals(SatelLinkConfig.mediaId, SatelLinkStubServer.lastForm()["media"])
        assertEquals("pos_home_feed_1", SatelLinkStubServer.lastForm()["position"])

        // The same ad is reported twice, and the stub must count one show.
        SatelLinkAdHelper.reportAdShow(feed[0])
        SatelLinkAdHelper.reportAdShow(feed[0])
        // Polls for up to 10 s, idling the main looper so that work posted to it can send the
        // report. The assertion after the loop requires exactly one hit.
        val deadline = System.currentTimeMillis() + 10_000
        while (SatelLinkStubServer.trackerHits("show", feed[0].bid_id) == 0 && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        assertEquals(1, SatelLinkStubServer.trackerHits("show", feed[0].bid_id))
    }

    @Test
    fun unknownPositionGivesTheServersError() {
        val error = (fetch("no_such_position", "1") as APIResult.Error).exception
        // The server's status and message pass unchanged into the Error's exception.
        assertEquals(-1, error.status)
        assertEquals("no such position", error.msg)
    }

    @Test
    fun refusesAWrongSecret() {
        // APP_SECRET is a global that other tests also use; the finally block puts the configured
        // secret back even if an assertion fails.
        SatelLinkApiService.APP_SECRET = "not-the-secret"
        try {
            assertTrue(fetch(SatelLinkConfig.getPosition(SatelLinkPositions.SPLASH), "1") is APIResult.Error)
            // An empty lastForm shows that the stub kept no form from the request signed with the
            // wrong secret.
            assertTrue(SatelLinkStubServer.lastForm().isEmpty())
        } finally {
            SatelLinkApiService.APP_SECRET = SatelLinkConfig.appSecret
        }
    }
}
