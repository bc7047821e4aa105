/*
 * Tests MessageActivity against ApiStubServer, logging in through AccountRepository before the
 * activity opens so its requests are made for a user. One test pages through the list with
 * SmartRefreshLayout's load-more and checks the row contents, routing and stored view time. The
 * other stops the server during a load-more and checks that the retry asks for the same page. Each
 * load-more waits for the layout to return to idle first, so every call starts its own request.
 */
package cn.net.telridor.martin.ui.account.message

import cn.net.telridor.martin.waitFor
import cn.net.telridor.martin.startFreshSession
import cn.net.telridor.martin.endSession
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.briletia.gumpert.common.base.BaseApplication
import cn.briletia.gumpert.common.base.BaseViewModel.RefreshState
import cn.briletia.gumpert.common.utils.ext.sharedpreferences.getSpValue
import cn.net.telridor.martin.R
import cn.net.telridor.martin.model.repository.AccountRepository
import cn.net.telridor.martin.stub.ApiStubServer
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Issue 9, message centre: pages until an empty one, rows route their target, page 1 stores the last view time. */
@RunWith(RobolectricTestRunner::class)
class MessageActivityTest {

    @Before
    fun setUp() = startFreshSession()

    @After
    fun tearDown() = endSession()

    @Test
    fun pagesMessagesUntilAnEmptyPageAndRoutesARow() {
        // Requests an SMS code and logs in with the code the server last sent, so a user exists
        // before the screen loads.
        runBlocking {
            AccountRepository.getSmsCaptcha("13988889999", 12, "", "")
            AccountRepository.requestLogin(1, "13988889999", ApiStubServer.getLastSmsCode())
        }
        // In seconds, like the stored view time; the stored value must fall between this and the
        // moment of the check.
        val before = System.currentTimeMillis() / 1000
        val activity = Robolectric.buildActivity(MessageActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        val viewModel = MessageActivity::class.java.getDeclaredField("mMessageViewModel").apply { isAccessible = true }
            .get(activity) as MessageViewModel
        // The first page holds ten messages, and page 1 also stores the view time.
        waitFor { list.adapter!!.itemCount == 10 }
        val viewTime: Long = BaseApplication.CONTEXT.getSpValue(MessageViewModel.PREF_LAST_MESSAGE_VIEW_TIME, 0L)
        assertTrue(viewTime >= before && viewTime <= System.currentTimeMillis() / 1000)

        waitFor { list.findViewHolderForAdapterPosition(0) != null }
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("系统消息1", row.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("这是第1条消息", row.findViewById<TextView>(R.id.tv_content).text.toString())
        assertEquals("2026-12-01 02:00", row.findViewById<TextView>(R.id.tv_time).text.toString())
        // A row click starts an activity carrying the message's link: the server base URL plus
        // message/1.
        row.performClick()
        assertEquals(ApiStubServer.getBaseUrl() + "message/1", shadowOf(activity).nextStartedActivity.getStringExtra("EXTRA_URL"))

        // Pages come in tens, then a short one: 10, 20, then 23 items. A short page does not end
        // paging; the next, empty page does, leaving NO_MORE_DATA and the count at 23.
        for (count in listOf(20, 23)) {
            waitFor { refresh.state == com.scwang.smart.refresh.layout.constant.RefreshState.None }
            refresh.autoLoadMore()
            waitFor { list.adapter!!.itemCount == count }
        }
        waitFor { refresh.state == com.scwang.smart.refresh.layout.constant.RefreshState.None }
        refresh.autoLoadMore()
        waitFor { viewModel.refreshState.value == RefreshState.NO_MORE_DATA }
        assertEquals(23, list.adapter!!.itemCount)
    }

    @Test
    fun aFailedLoadMoreAsksForTheSamePageAgain() {
        val login = { runBlocking {
            AccountRepository.getSmsCaptcha("13988889999", 12, "", "")
            AccountRepository.requestLogin(1, "13988889999", ApiStubServer.getLastSmsCode())
        } }
        login()
        val activity = Robolectric.buildActivity(MessageActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        waitFor { list.adapter!!.itemCount == 10 }
        waitFor { refresh.state == com.scwang.smart.refresh.layout.constant.RefreshState.None }
        // With the server stopped, load-more fails and the layout returns to idle.
        ApiStubServer.stop()
        refresh.autoLoadMore()
        waitFor { refresh.state == com.scwang.smart.refresh.layout.constant.RefreshState.None }
        ApiStubServer.start(ApiStubServer.DEFAULT_PORT)
        // After the restart, the login is made again before retrying.
        login()
        refresh.autoLoadMore()
        waitFor { refresh.state == com.scwang.smart.refresh.layout.constant.RefreshState.None && list.adapter!!.itemCount > 10 }
        // The retry adds items 11 to 20, so the failed page 2 was requested again rather than
        // skipped for page 3.
        assertEquals(20, list.adapter!!.itemCount)
    }
}
