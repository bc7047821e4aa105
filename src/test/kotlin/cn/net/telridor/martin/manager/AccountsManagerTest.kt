package cn.net.telridor.martin.manager

import cn.net.telridor.martin.waitFor
import cn.net.telridor.martin.startFreshSession
import cn.net.telridor.martin.endSession
import cn.net.telridor.martin.event.UserInfoChangedEvent
import cn.net.telridor.martin.freshInstance
import cn.net.telridor.martin.event.UserLogoutEvent
import cn.net.telridor.martin.model.beans.UserInfo
import cn.net.telridor.martin.model.repository.AccountRepository
import cn.net.telridor.martin.stub.ApiStubServer
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 6, session: kept across a restart, refreshed from the server, ended by logout or an expired token. */
@RunWith(RobolectricTestRunner::class)
class AccountsManagerTest {

    @Before
    fun setUp() = startFreshSession()

    @After
    fun tearDown() = endSession()

    @Test
    fun sessionOutlivesARestartFollowsTheServerAndEndsOnLogout() {
        val changed = ArrayList<UserInfoChangedEvent>()
        val loggedOut = ArrayList<UserLogoutEvent>()
        // Forever observers need no lifecycle owner; the lists they fill are what the waits below
        // check.
        LiveEventBus.get(UserInfoChangedEvent::class.java).observeForever { changed.add(it) }
        LiveEventBus.get(UserLogoutEvent::class.java).observeForever { loggedOut.add(it) }
        smsLogin("13955556666")
        val token = AccountsManager.getUserToken()

        val restarted = freshInstance(AccountsManager::class.java)
        assertEquals(token, restarted.javaClass.getMethod("getUserToken").invoke(restarted))
        assertEquals("13955556666", (restarted.javaClass.getMethod("getCurrentUser").invoke(restarted) as UserInfo).phone)

        // The nickname is changed locally first and the events cleared, so the refresh has a
        // different server value to restore and its own event to wait for.
        AccountsManager.onUserInfoChanged(AccountsManager.getCurrentUser()!!.copy(nickname = "旧名字"))
        changed.clear()
        AccountsManager.refreshUserInfo()
        waitFor { changed.isNotEmpty() }
        assertEquals("用户6666", AccountsManager.getCurrentUser()!!.nickname)

        loggedOut.clear()
        AccountsManager.onUserLoggedOut()
        waitFor { loggedOut.isNotEmpty() }
        assertFalse(AccountsManager.isLoggedIn())
        // A second fresh copy shows that the logout reached storage too, not only the state in
        // memory.
        val afterLogout = freshInstance(AccountsManager::class.java)
        assertEquals(false, afterLogout.javaClass.getMethod("isLoggedIn").invoke(afterLogout))
    }

    @Test
    fun aTokenTheServerNoLongerKnowsLogsOut() {
        smsLogin("13955557777")
        ApiStubServer.stop()
        ApiStubServer.start(ApiStubServer.DEFAULT_PORT)
        AccountsManager.refreshUserInfo()
        waitFor { !AccountsManager.isLoggedIn() }
    }

    private fun smsLogin(phone: String) = runBlocking {
        AccountRepository.getSmsCaptcha(phone, 12, "", "")
        AccountRepository.requestLogin(1, phone, ApiStubServer.getLastSmsCode())
        assertTrue(AccountsManager.isLoggedIn())
    }
}
