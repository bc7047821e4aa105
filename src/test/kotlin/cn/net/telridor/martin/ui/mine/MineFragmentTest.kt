/*
 * Runs MainActivity on its Mine tab against the local API and ad servers through one long
 * scenario. It covers the services and menu lists served by the API, the ad banner and its show
 * report, and the activity each entry opens. It then checks the name header through login, a user
 * info change and logout, and ends with a refresh that fails once the API server stops. setUp
 * restarts the ad server on the test host's port, starts a fresh session and waits for the ad
 * library and the tab config before any activity exists; tearDown ends the session. assertStarted
 * drains the activity's started intents until it finds the wanted one.
 */
package cn.net.telridor.martin.ui.mine

import cn.net.telridor.martin.waitFor
import cn.net.telridor.martin.startFreshSession
import cn.net.telridor.martin.endSession
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import cn.briletia.core.manager.NebulaeManager
import cn.briletia.stub.NebulaeStubServer
import java.net.URI
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.net.telridor.martin.R
import cn.net.telridor.martin.manager.AccountsManager
import cn.net.telridor.martin.manager.AppConfigManager
import cn.net.telridor.martin.model.beans.MainPageTabType
import cn.net.telridor.martin.model.repository.AccountRepository
import cn.net.telridor.martin.stub.ApiStubServer
import cn.net.telridor.martin.ui.account.login.LoginActivity
import cn.net.telridor.martin.ui.account.message.MessageActivity
import cn.net.telridor.martin.ui.account.setting.SettingsActivity
import cn.net.telridor.martin.ui.main.MainActivity
import cn.net.telridor.martin.ui.web.WebViewActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Issue 9, Mine tab in MainActivity: header, services, menu and entries, account events, a failed refresh. */
@RunWith(RobolectricTestRunner::class)
class MineFragmentTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        NebulaeStubServer.stop()
        // The port is taken from the library's TEST_HOST, so the ad client reaches this server;
        // stopping first replaces one left running by an earlier test.
        NebulaeStubServer.start(URI(cn.briletia.core.base.net.ConstantParam.TEST_HOST).port)
        startFreshSession()
        waitFor { NebulaeManager.isInitialized() }
        // The tab list must be loaded before MainActivity is built, so a MINE tab exists to jump
        // to.
        AppConfigManager.refreshTabInfo()
        waitFor { AppConfigManager.tabInfoList.isNotEmpty() }
    }

    @After
    fun tearDown() = endSession()

    @Test
    fun mineTabShowsTheServerPageRoutesItsEntriesAndFollowsTheAccount() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // EXTRA_JUMP_TO_TAB delivered through newIntent switches the running activity to the Mine
        // tab.
        controller.newIntent(Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_JUMP_TO_TAB, MainPageTabType.MINE))
        val activity = controller.get()
        waitFor { activity.supportFragmentManager.fragments.any { it is MineFragment && it.isResumed } }
        val mine = activity.supportFragmentManager.fragments.first { it is MineFragment }.requireView()
        val name = mine.findViewById<TextView>(R.id.tv_name)
        val services = mine.findViewById<RecyclerView>(R.id.rv_mine_service)
        val menu = mine.findViewById<RecyclerView>(R.id.rv_mine_tabs)
        // Waiting for both lists to reach the served counts, 4 services and 2 menu entries, makes
        // the positions clicked below exist.
        waitFor { services.adapter!!.itemCount == 4 && menu.adapter!!.itemCount == 2 }
        assertEquals(app.getString(R.string.str_mine_no_login_hint), name.text.toString())
        // the ad library's banner under the menu, reported shown to the ad stand-in
        waitFor { mine.findViewById<ViewGroup>(R.id.fl_banner).childCount > 0 }
        waitFor { NebulaeStubServer.trackerHits("show", "nb-banner-1") > 0 }

        // RecyclerView creates holders only after layout, so the ones clicked below are waited
        // for.
        waitFor { services.findViewHolderForAdapterPosition(2) != null && menu.findViewHolderForAdapterPosition(0) != null }
        services.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // The third service must open the API server's help page in WebViewActivity.
        assertStarted(activity, WebViewActivity::class.java).also {
            assertEquals(ApiStubServer.getBaseUrl() + "help", it.getStringExtra("EXTRA_URL"))
        }
        menu.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertStarted(activity, MessageActivity::class.java)
        mine.findViewById<View>(R.id.tv_name).performClick()
        // Tapping the name while logged out must open LoginActivity.
        assertStarted(activity, LoginActivity::class.java)
        mine.findViewById<View>(R.id.sticky_message_container).performClick()
        assertStarted(activity, MessageActivity::class.java)
        mine.findViewById<View>(R.id.sticky_settings_container).performClick()
        assertStarted(activity, SettingsActivity::class.java)

        // Logs in through the repository with the SMS code the API server issued; runBlocking
        // holds the test thread until both calls return.
        runBlocking {
            AccountRepository.getSmsCaptcha("13900001111", 12, "", "")
            AccountRepository.requestLogin(1, "13900001111", ApiStubServer.getLastSmsCode())
        }
        // The wait also ends if no user is set, so a failed login is reported by the assert below.
        waitFor { name.text.toString() == "用户1111" || AccountsManager.getCurrentUser() == null }
        assertEquals("用户1111", name.text.toString())
        // copy changes only the nickname of the current user, and the header must follow it.
        AccountsManager.onUserInfoChanged(AccountsManager.getCurrentUser()!!.copy(nickname = "新名字"))
        waitFor { name.text.toString() == "新名字" }
        AccountsManager.onUserLoggedOut()
        waitFor { name.text.toString() == app.getString(R.string.str_mine_no_login_hint) }

        // With the API server stopped, a refresh started once the layout is back in
        // RefreshState.None must fail and show the network failure toast.
        ApiStubServer.stop()
        val refresh = mine.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        waitFor { refresh.state == com.scwang.smart.refresh.layout.constant.RefreshState.None }
        refresh.autoRefresh()
        waitFor { ShadowToast.showedToast("网络请求失败") }
    }

    /**
     * nextStartedActivity hands out started intents in order, so this skips ones started earlier
     * or by the page itself and returns the first of the wanted class; if none matches,
     * assertEquals fails against null.
     */
    private fun assertStarted(activity: MainActivity, target: Class<*>): Intent {
        var intent = shadowOf(activity).nextStartedActivity
        while (intent != null && intent.component?.className != target.name) {
            intent = shadowOf(activity).nextStartedActivity
        }
        assertEquals(target.name, intent?.component?.className)
        return intent!!
    }
}
