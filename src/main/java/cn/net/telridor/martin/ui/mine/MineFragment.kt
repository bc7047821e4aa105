/*
 * Drives the personal-center screen: it wires taps on the avatar, name, message and settings
 * entries, sets up three lists and sizes the ad banner. Page content comes from MineViewModel.
 * Pull-to-refresh and login or logout events call refreshMinePageConfig, and each mMinePageConfig
 * emission fills the service list, the tab list and the account header, then requests a banner ad.
 * refreshState is mapped onto the refresh layout's finish calls. Event-bus observers are
 * registered and the first auto-refresh runs only once the fragment reaches the resumed state.
 */
package cn.net.telridor.martin.ui.mine

import android.content.Intent
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import cn.briletia.core.config.NebulaeAdConfig
import cn.briletia.core.helper.AdBannerHelper
import cn.briletia.core.listener.BannerListener
import cn.briletia.core.utils.ext.dpToPx
import cn.briletia.core.utils.ext.px2dp
import cn.briletia.gumpert.common.base.BaseViewModel
import cn.briletia.core.utils.DisplayUtils
import cn.briletia.gumpert.common.utils.ext.gone
import cn.briletia.gumpert.common.utils.ext.glide.loadAvatar
import cn.briletia.gumpert.common.utils.ext.visible
import cn.net.telridor.martin.R
import cn.net.telridor.martin.event.MessageRefresh
import cn.net.telridor.martin.event.UserInfoChangedEvent
import cn.net.telridor.martin.event.UserLoginEvent
import cn.net.telridor.martin.event.UserLogoutEvent
import cn.net.telridor.martin.manager.AccountsManager
import cn.net.telridor.martin.model.beans.CommonBannerOrService
import cn.net.telridor.martin.model.beans.MinePageConfig
import cn.net.telridor.martin.model.beans.Tabs
import cn.net.telridor.martin.ui.BaseAppFragment
import cn.net.telridor.martin.ui.account.message.MessageActivity
import cn.net.telridor.martin.ui.account.setting.SettingsActivity
import cn.net.telridor.martin.ui.mine.adapter.MineServiceAdapter
import cn.net.telridor.martin.ui.mine.adapter.MineTabsAdapter
import cn.net.telridor.martin.utils.MartinRouter
import com.blankj.utilcode.util.LogUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.android.synthetic.main.fragment_mine.*

class MineFragment : BaseAppFragment(), MineServiceAdapter.OnMineTabClickListener {
    private val mMineViewModel: MineViewModel by viewModels()
    // Both grid adapters pass this fragment as their click listener, so taps in either grid end up
    // in onTabClicked.
    private val mMyServiceAdapter = MineServiceAdapter(this)
    private val mMyCarAdapter = MineServiceAdapter(this)
    private val mTabsAdapter = MineTabsAdapter()

    override fun getLayoutId(): Int = R.layout.fragment_mine

    override fun needImmersionBar(): Boolean = false

    override fun getPageName(): String = "个人中心页"

    override fun initView() {
        initServiceRecyclerView()
        // A view keeps only one click listener, and setListener also sets one on this container
        // without hiding the dot, so whichever of the two runs later decides whether the dot is
        // hidden.
        sticky_message_container.setOnClickListener {
            activity?.let {
                startActivity(
                    Intent(it, MessageActivity::class.java)
                )
            }
            sticky_message_point_view.gone()
        }

        // Banner width in dp: screen width minus 30dp of margin
        val widthPx =
            DisplayUtils.getScreenWidth(requireContext()) - requireContext().dpToPx(30)
        NebulaeAdConfig.Banner.width = requireContext().px2dp(widthPx).toInt()
        NebulaeAdConfig.Banner.height = 0
    }

    override fun setListener() {
        super.setListener()
        sticky_message_container.setOnClickListener {
            activity?.let {
                startActivity(
                    Intent(it, MessageActivity::class.java)
                )
            }
        }
        iv_avatar.setOnClickListener {
            AccountsManager.checkUserStateAndJump(mContext)
        }
        sticky_settings_container.setOnClickListener {
            activity?.let {
                startActivity(
                    Intent(it, SettingsActivity::class.java)
                )
            }
            // The MessageRefresh observer registered in initEventListener has an empty body, so
            // this fragment itself does nothing when the event is posted.
            LiveEventBus.get(MessageRefresh::class.java).post(MessageRefresh())
        }
        tv_name.setOnClickListener {
            AccountsManager.checkUserStateAndJump(mContext)
        }
        // Only pull-to-refresh is possible, so in practice only the two refresh states in bindData
        // drive this layout.
        refresh_layout.setEnableLoadMore(false)
        refresh_layout.setOnRefreshListener {
            switchAccountState()
            mMineViewModel.refreshMinePageConfig()
        }
    }

    private fun initServiceRecyclerView() {
        // Both grids use four columns, so items fill rows of four from left to right.
        rv_mine_service.layoutManager = GridLayoutManager(context, 4)
        rv_mine_service.adapter = mMyServiceAdapter
        rv_my_card.layoutManager = GridLayoutManager(context, 4)
        rv_my_card.adapter = mMyCarAdapter
        rv_mine_tabs.layoutManager = LinearLayoutManager(mContext)
        rv_mine_tabs.adapter = mTabsAdapter
    }

    override fun bindData() {
        mMineViewModel.also {
            // Each new config triggers showAd, so every successful refresh asks AdBannerHelper for
            // a new banner.
            it.mMinePageConfig.observe(this) { minePageConfig ->
                fillMinePageConfigData(minePageConfig)
                //加载广告
                showAd()
            }
            // Refresh failure ends the spinner with a failed result. States not listed here, if
            // there are any, leave the layout unchanged.
            it.refreshState.observe(this) { refreshState ->
                when (refreshState) {
                    BaseViewModel.RefreshState.REFRESH_FAILED -> {
                        refresh_layout.finishRefresh(false)
                    }
                    BaseViewModel.RefreshState.REFRESH_SUCCESS -> {
                        refresh_layout.finishRefresh(true)
                    }
                    BaseViewModel.RefreshState.LOAD_MORE_FAILED -> {
                        refresh_layout.finishLoadMore(false)
                    }
                    BaseViewModel.RefreshState.LOAD_MORE_SUCCESS -> {
                        refresh_layout.finishLoadMore(true)
                    }
                    BaseViewModel.RefreshState.NO_MORE_DATA -> {
                        refresh_layout.setNoMoreData(true)
                    }
                    else -> {}
                }
            }
        }

        // This block waits until the lifecycle first reaches RESUMED and runs once. The observers
        // are tied to this fragment, so they stop along with it.
        lifecycleScope.launchWhenResumed {
            initEventListener()
            refresh_layout.autoRefresh()
        }
    }

    private fun initEventListener() {
        LiveEventBus.get(UserLoginEvent::class.java).observe(this) {
            LogUtils.e(it.user)
            // Login and logout change what the page config contains, so both reload it. A change
            // to the user's info only needs the header redrawn.
            mMineViewModel.refreshMinePageConfig()
            switchAccountState()
        }
        LiveEventBus.get(UserLogoutEvent::class.java).observe(this) {
            mMineViewModel.refreshMinePageConfig()
            switchAccountState()
        }
        LiveEventBus.get(UserInfoChangedEvent::class.java).observe(this) {
            switchAccountState()
        }

        LiveEventBus.get(MessageRefresh::class.java).observe(this) {
        }
    }

    private fun fillMinePageConfigData(minePageConfig: MinePageConfig) {
        // A null or empty service list hides the whole section instead of showing an empty grid.
        minePageConfig.my_services?.takeIf { it.isNotEmpty() }?.let {
            cons_my_service.visible()
            mMyServiceAdapter.updateData(it)
        } ?: run {
            cons_my_service.gone()
        }

        minePageConfig.navs?.takeIf { it.isNotEmpty() }?.let {
            rv_mine_tabs.visible()
            // setNewInstance takes a MutableList, which is why the list is cast here.
            mTabsAdapter.setNewInstance(it as MutableList<Tabs>)
        } ?: run {
            rv_mine_tabs.gone()
        }

        // The user info is stored in AccountsManager first, because switchAccountState reads the
        // current user from there.
        minePageConfig.user_info?.also {
            AccountsManager.onUserInfoChanged(it)
            switchAccountState()
        }
    }

    private fun switchAccountState() {
        val user = AccountsManager.getCurrentUser()
        // Assumes getCurrentUser is non-null whenever isLoggedIn returns true. Otherwise the !!
        // throws.
        if (AccountsManager.isLoggedIn()) {
            iv_avatar.loadAvatar(user!!.head_img, R.mipmap.ic_launcher)
            tv_name.text = user.nickname
        } else {
            // When logged out, the header shows the launcher icon without circular cropping, along
            // with the login hint text.
            iv_avatar.loadAvatar(R.mipmap.ic_launcher, circle = false)
            tv_name.text = getString(R.string.str_mine_no_login_hint)
        }
    }

    fun showAd() {
        // The container is shown before the ad loads. If the ad is closed, it is emptied and
        // hidden. If every provider fails, it is hidden.
        fl_banner.visible()
        AdBannerHelper().show(requireActivity(), fl_banner, object :
            BannerListener {
            override fun onAdClose(providerType: String) {
                super.onAdClose(providerType)
                fl_banner.removeAllViews()
                fl_banner.gone()
            }

            override fun onAdFailedAll(failedMsg: String?) {
                super.onAdFailedAll(failedMsg)
                fl_banner.gone()
            }
        })
    }

    override fun onTabClicked(service: CommonBannerOrService) {
        // If the fragment is no longer attached to an activity, the tap is ignored. Otherwise the
        // service's target is handed to MartinRouter.
        this.activity?.let { MartinRouter.redirect(it, service.target) }
    }
}
