/*
 * Hosts the main screen: a swipe-disabled ViewPager2 whose pages come from AppConfigManager's tab
 * list, paired with the tab layout by MainTabFactory. bindData builds the tabs at once and again
 * on every AppConfigReadyEvent. An empty list shows an error container whose retry button asks
 * AppConfigManager to refresh. onNewIntent can jump to a tab, and the back key needs a second
 * press within two seconds to finish. Pop-up dialogs and ads are handled by
 * MainPageDialogDelegate, attached as a lifecycle observer.
 */
package cn.net.telridor.martin.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import cn.briletia.gumpert.common.coroutines.AppScope
import cn.briletia.gumpert.umeng.UmengManager
import cn.net.telridor.martin.R
import cn.net.telridor.martin.event.AppConfigReadyEvent
import cn.net.telridor.martin.manager.AppConfigManager
import cn.net.telridor.martin.model.beans.MainPageTabType
import cn.net.telridor.martin.ui.BaseAppActivity
import cn.net.telridor.martin.ui.main.adapter.MainPageTabAdapter
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainActivity : BaseAppActivity() {
  companion object {
    /**
     * 跳转到的目标页
     */
    const val EXTRA_JUMP_TO_TAB = "EXTRA_JUMP_TO_TAB"
    const val EXTRA_NEED_RELOAD = "EXTRA_NEED_RELOAD"
    const val EXTRA_RELOAD_URL = "EXTRA_RELOAD_URL"
  }

  /**
   * Set by the first back press and cleared 2000 ms later; a back press while it is true finishes
   * the activity.
   */
  private var mDelayExit = false
  private val mPageAdapter = MainPageTabAdapter(supportFragmentManager, lifecycle)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    //埋点 统计应用启动信息
    UmengManager.onAppStart(this)
  }

  override fun getPageName(): String = "主页"
  override fun getLayoutId() = R.layout.activity_main
  override fun needImmersionBar() = true

  override fun initView() {
    // Users cannot swipe between pages, so only setCurrentItem calls change the page.
    view_pager.isUserInputEnabled = false
    view_pager.offscreenPageLimit = 5
    view_pager.adapter = mPageAdapter

    tv_retry.setOnClickListener {
      AppConfigManager.refreshTabInfo()
    }
  }

  override fun bindData() {
    initTabs()
    lifecycle.addObserver(MainPageDialogDelegate(this))
    // Bound to this activity's lifecycle; a later config-ready event, such as one following a
    // retry, rebuilds the tabs or shows the error page.
    LiveEventBus.get(AppConfigReadyEvent::class.java).observe(this) {
      initTabs()
    }
  }

  private fun initTabs() {
    val list = AppConfigManager.tabInfoList
    if (list.isNotEmpty()) {
      mPageAdapter.updateTabInfo(list)
      MainTabFactory.initTabs(list, view_pager, tab_layout)
      error_container.visibility = View.GONE
    } else {
      showErrorPage()
    }
  }

  private fun showErrorPage() {
    error_container.visibility = View.VISIBLE
  }

  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)

    (intent?.extras?.getSerializable(EXTRA_JUMP_TO_TAB) as? MainPageTabType)?.let {
      val pos = mPageAdapter.getPagePosition(it)
      // A negative position means the requested tab type is not among the current tabs, so the
      // intent is ignored.
      if (pos >= 0) {
        view_pager.setCurrentItem(pos, false)
      }
    }
  }


  override fun onBackPressed() {
    hideSoftInput()
    if (mDelayExit) {
      finish()
    } else {
      mDelayExit = true
      // Launched in AppScope rather than an activity scope, so the reset still runs if the
      // activity goes away first.
      AppScope.launch {
        delay(2000)
        mDelayExit = false
      }
      Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show()
    }
  }
}
