/*
 * Observes the activity's lifecycle and, on ON_CREATE, wires up the main page's pop-ups: an
 * interstitial ad loaded one second after resume, token and event-ad dialogs driven by
 * MainPageDialogsViewModel LiveData, and clipboard checks triggered by AppNeedClipboard events.
 * Clipboard text decoded by ClipBoardUtil becomes either a token request or a search request, and
 * results return through the view model's LiveData. Dialogs are enqueued in MainPageDialogQueue
 * rather than shown directly. Each queued block returns true only when the activity is RESUMED and
 * it showed its dialog, and each dialog reports dismissal back through onDialogDismiss.
 */
package cn.net.telridor.martin.ui.main

import androidx.appcompat.app.AppCompatActivity
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.lifecycleScope
import cn.briletia.core.helper.AdInterHelper
import cn.briletia.core.listener.InterListener
import cn.briletia.gumpert.common.event.AppNeedClipboard
import cn.briletia.gumpert.advertisment.model.bean.SatelLinkAdGroup
import cn.net.telridor.martin.model.beans.TokenInfo
import cn.net.telridor.martin.manager.AccountsManager
import cn.net.telridor.martin.ui.main.dialog.AdDialog
import cn.net.telridor.martin.ui.main.dialog.MainPageDialogQueue
import cn.net.telridor.martin.utils.ClipBoardUtil
import cn.net.telridor.martin.widget.dialog.AppTokenDialog
import cn.briletia.gumpert.common.router.RouterManager
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.delay

class MainPageDialogDelegate(val activity: AppCompatActivity) : LifecycleObserver {
  /**
   * Last clipboard result acted on; an equal result on a later clipboard event is skipped, so the
   * same content is not requested twice in a row.
   */
  private var mLastClipContent: ClipBoardUtil.TokenDecryptResult? = null

  /**
   * Scoped to the activity's ViewModelStore, so it is shared with anything else using viewModels()
   * on the same activity.
   */
  private val mDialogsViewModel: MainPageDialogsViewModel by activity.viewModels()


  @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
  fun onActivityCreate() {

    // launchWhenResumed suspends the block while the activity is not resumed; after the 1000 ms
    // delay the ad is loaded and shown as soon as it reports loaded.
    activity.lifecycleScope.launchWhenResumed {
      delay(1000)
      AdInterHelper.loadAd(activity, object : InterListener {
        override fun onAdLoaded(providerType: String) {
          super.onAdLoaded(providerType)
          AdInterHelper.show(activity)
        }
      })
    }
    mDialogsViewModel.mTokenInfo.observe(activity) {
      it?.let { showTokenDialog(it) }
    }
    mDialogsViewModel.mSearchInfo.observe(activity) {

    }
    mDialogsViewModel.mAdLiveData.observe(activity) {
      it?.let { showEventAdDialog(it) }
    }
    mDialogsViewModel.requestEventAd()
    LiveEventBus.get(AppNeedClipboard::class.java).observe(activity) {
      // A null decode result or one equal to mLastClipContent does nothing.
      ClipBoardUtil.getDecryptText(activity)?.takeIf { it != mLastClipContent }?.let {
        mLastClipContent = it
        // Only the BRILETIA type is treated as a token; every other type is sent as a search, with
        // its enum ordinal as the search type.
        if (it.type == ClipBoardUtil.TokenType.BRILETIA) mDialogsViewModel.requestTokenInfo(it.matchedContent)
        else mDialogsViewModel.requestSearchInfo(it.type.ordinal, it.matchedContent)
      }
    }
  }

  private fun showTokenDialog(tokenInfo: TokenInfo) {
    MainPageDialogQueue.enqueue(MainPageDialogQueue.DialogType.TOKEN) {
      // When not RESUMED, the block shows nothing and returns false.
      if (activity.lifecycle.currentState == Lifecycle.State.RESUMED) {
        val tokenDialog = AppTokenDialog()

        tokenDialog.setData(
          tokenInfo, object : AppTokenDialog.TokenDialogCallBack {
            override fun onJump(target: String) {
              // When logged out, the user is sent to login and the dialog stays open.
              if (AccountsManager.isLoggedIn()) {
                RouterManager.route(activity, target)
                tokenDialog.dismiss()
              } else {
                AccountsManager.toLogin(activity)
              }
            }

            override fun onDismiss() {
              MainPageDialogQueue.onDialogDismiss()
            }
          }
        )

        tokenDialog.show(activity.supportFragmentManager, "token_dialog")
        true
      } else {
        false
      }
    }
  }

  private fun showEventAdDialog(adGroup: SatelLinkAdGroup) {
    // An empty ad group enqueues nothing.
    if (adGroup.isNotEmpty()) {

      MainPageDialogQueue.enqueue(MainPageDialogQueue.DialogType.EVENT) {
        if (activity.lifecycle.currentState == Lifecycle.State.RESUMED) {
          val eventDialog = AdDialog()
          eventDialog.setData(adGroup)
          eventDialog.show(activity.supportFragmentManager, "EVENT_DIALOG")
          eventDialog.setOnDismissListener {
            MainPageDialogQueue.onDialogDismiss()
          }
          true
        } else {
          false
        }
      }
    }
  }
}
