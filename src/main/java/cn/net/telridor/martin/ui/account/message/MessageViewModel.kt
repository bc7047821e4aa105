/*
 * Loads one page of messages from AccountRepository inside launch and publishes the list and a
 * refresh state. Page 1 replaces the list and records when it was viewed, and later pages are
 * appended. Each call first posts loading, then success or failed for that page. After a success,
 * it also posts NO_MORE_DATA when the page is empty.
 */
package cn.net.telridor.martin.ui.account.message

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import cn.briletia.gumpert.common.base.BaseApplication
import cn.briletia.gumpert.common.base.BaseViewModel
import cn.briletia.gumpert.common.model.APIResult
import cn.briletia.gumpert.common.utils.ext.append
import cn.briletia.gumpert.common.utils.ext.sharedpreferences.putSpValue
import cn.net.telridor.martin.model.beans.Message
import cn.net.telridor.martin.model.repository.AccountRepository

class MessageViewModel : BaseViewModel() {
    companion object {
        /**
         * Shared-preferences key under which getMessageList stores the page-1 load time.
         */
        const val PREF_LAST_MESSAGE_VIEW_TIME = "PREF_LAST_MESSAGE_VIEW_TIME"
    }
    /**
     * Starts as an empty list, so observers receive a non-null value before any load.
     */
    private val _messageList = MutableLiveData<ArrayList<Message>>(ArrayList())
    val mMessageList: LiveData<ArrayList<Message>> = _messageList

    fun getMessageList(page: Int) {
        // Posted before the request, so observers see this page's loading state first.
        _refreshState.postValue(RefreshState.loading(page))
        launch("getMessageList") {
            val result = AccountRepository.requestMessageList(page)
            when (result) {
                is APIResult.Success -> {
                    // An empty page marks the end: if page 3 returns zero messages, success for
                    // page 3 is posted, followed by NO_MORE_DATA.
                    val noMoreData = result.data.messages.size == 0
                    if (page == 1) {
                        // Page 1 replaces whatever was loaded before, so a refresh discards
                        // earlier pages.
                        _messageList.postValue(result.data.messages)
                        // Remember when the first page was last loaded (seconds)
                        BaseApplication.CONTEXT.putSpValue(PREF_LAST_MESSAGE_VIEW_TIME, System.currentTimeMillis() / 1000)
                    } else {
                        _messageList.append(result.data.messages)
                    }
                    _refreshState.postValue(RefreshState.success(page))
                    if (noMoreData) {
                        _refreshState.postValue(RefreshState.NO_MORE_DATA)
                    }
                }
                else -> {
                    // Any result other than Success reports failure for this page and leaves the
                    // list unchanged.
                    _refreshState.postValue(RefreshState.failed(page))
                }
            }
        }
    }
}
