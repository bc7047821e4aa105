/*
 * Shows the signed-in user's messages as a paged list with pull-to-refresh and load-more. Refresh
 * resets the page counter to 1 and load-more advances it, and both pass the page to
 * MessageViewModel. The view model's list LiveData refills the adapter. Its refreshState closes
 * whichever refresh or load-more gesture is running. bindData ends by calling autoRefresh, which
 * starts the first page-1 load, and tapping a row hands that message's target to RouterManager.
 */
package cn.net.telridor.martin.ui.account.message

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.briletia.gumpert.common.base.BaseViewModel.RefreshState
import cn.briletia.gumpert.common.router.RouterManager
import cn.net.telridor.martin.R
import cn.net.telridor.martin.model.beans.Message
import cn.net.telridor.martin.ui.BaseAppActivity

import com.scwang.smart.refresh.layout.SmartRefreshLayout

class MessageActivity : BaseAppActivity() {
    /**
     * Constructed directly, so its state lives only as long as this activity object.
     */
    private val mMessageViewModel = MessageViewModel()
    private val mMessageAdapter = MessageAdapter()

    /**
     * Number of the page most recently requested; refresh resets it and load-more raises it, while
     * a failed load-more lowers it again.
     */
    private var mCurrentPage = 1
    override fun getLayoutId(): Int {
        return R.layout.activity_message
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = getPageName()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }
        // Pull-to-refresh always restarts from page 1, and the view model replaces the list with
        // that page's result.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            mCurrentPage = 1
            mMessageViewModel.getMessageList(mCurrentPage)
        }
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener {
            // The page is advanced before the request is made; the LOAD_MORE_FAILED branch undoes
            // this step.
            mCurrentPage++
            mMessageViewModel.getMessageList(mCurrentPage)
        }
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = mMessageAdapter

    }

    override fun getPageName(): String {
        return "我的消息"
    }

    override fun bindData() {
        // Each emitted list replaces the adapter's contents in full.
        mMessageViewModel.mMessageList.observe(this, {
            mMessageAdapter.updateData(it)
        })
        mMessageViewModel.refreshState.observe(this, {
            // Each branch finishes the gesture matching the reported outcome; any state not listed
            // here is ignored.
            when(it) {
                RefreshState.REFRESH_SUCCESS -> {
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh(true)
                }
                RefreshState.REFRESH_FAILED -> {
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh(false)
                }
                RefreshState.LOAD_MORE_SUCCESS -> {
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore(true)
                }
                RefreshState.LOAD_MORE_FAILED -> {
                    // Stepping back makes a retry ask for the same page: with pages 1 and 2 shown,
                    // a failed request for page 3 leaves the counter at 2, so the next load-more
                    // asks for 3 again.
                    mCurrentPage--
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore(false)
                }
                RefreshState.NO_MORE_DATA -> {
                    // Once a page comes back empty, the layout is told there is no more data,
                    // which stops further load-more gestures.
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout).setNoMoreData(true)
                }
                else -> {}
            }
        })
        // This runs after both observers are attached, so the page-1 response started through the
        // refresh listener reaches them.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
    }

    /**
     * Keeps its own copy of the messages; updateData clears and refills that copy, then redraws
     * every row.
     */
    inner class MessageAdapter : RecyclerView.Adapter<MessageViewHolder>() {
        private val mMessageList = ArrayList<Message>()
        fun updateData(messages: ArrayList<Message>) {
            mMessageList.clear()
            mMessageList.addAll(messages)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_view_message, parent, false)
            return MessageViewHolder(view)
        }

        override fun getItemCount(): Int {
            return mMessageList.size
        }

        override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
            holder.onBindData(mMessageList[position])
        }

    }

    /**
     * Inner so the click handler can pass the enclosing activity to RouterManager.
     */
    inner class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val mTitle: TextView = itemView.findViewById(R.id.tv_title)
        private val mContent: TextView = itemView.findViewById(R.id.tv_content)
        private val mTvTime: TextView = itemView.findViewById(R.id.tv_time)

        fun onBindData(message: Message) {
            mTitle.text = message.title
            mContent.text = message.content
            mTvTime.text = message.created_at
            // The listener is set again on each bind, so a recycled row routes to the message it
            // currently shows.
            itemView.setOnClickListener {
                RouterManager.route(this@MessageActivity, message.target)
            }
        }
    }
}
