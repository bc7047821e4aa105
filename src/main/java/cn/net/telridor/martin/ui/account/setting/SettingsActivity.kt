/*
 * Settings screen that wires each row to an action and mirrors view-model state onto the layout.
 * initView only attaches click handlers: logout and account deletion go through a confirmation
 * dialog before calling into SettingsViewModel, while the city, service, privacy and license rows
 * hand off to LocationManager or RouterManager. bindData starts the view model's event
 * subscriptions, then renders the current city, toggles the loading dialog from uiState, and
 * closes the page when a UserLogoutEvent arrives.
 */
package cn.net.telridor.martin.ui.account.setting

import android.app.AlertDialog
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import cn.briletia.gumpert.common.base.BaseViewModel
import cn.briletia.gumpert.common.router.RouterManager
import cn.briletia.gumpert.common.utils.ext.gone
import cn.briletia.gumpert.common.utils.ext.toast
import cn.briletia.gumpert.common.utils.ext.visible
import cn.briletia.gumpert.locaiton.LocationManager
import cn.net.telridor.martin.R
import cn.net.telridor.martin.consts.Urls
import cn.net.telridor.martin.event.UserLogoutEvent
import cn.net.telridor.martin.manager.AccountsManager
import cn.net.telridor.martin.ui.BaseAppActivity
import com.blankj.utilcode.util.LogUtils
import com.jeremyliao.liveeventbus.LiveEventBus

class SettingsActivity : BaseAppActivity() {

    /**
     * Scoped to this activity by viewModels(), so the same instance survives configuration changes
     * and its LiveData is observed in bindData.
     */
    private val mSettingsViewModel: SettingsViewModel by viewModels()

    override fun getLayoutId(): Int = R.layout.activity_settings

    override fun getPageName(): String = "设置页"

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "设置"
        findViewById<TextView>(R.id.tv_current_version).text = "v2.1.0"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.tv_logout).setOnClickListener {
            AlertDialog.Builder(this)
                .setMessage("是否退出登录?")
                .setPositiveButton(
                    "确认"
                ) { dialog, _ ->
                    mSettingsViewModel.logout()
                    // The page closes right after requesting logout, without waiting for the
                    // UserLogoutEvent observed in bindData.
                    finish()
                }
                .setNegativeButton(
                    "取消"
                ) { dialog, _ ->

                }
                .show()
        }
        findViewById<LinearLayout>(R.id.city_container).setOnClickListener {
            // The city label changes only when the view model observes a SelectedCityChangedEvent,
            // not as a direct result of this call.
            LocationManager.showCityPicker(this)
        }
        findViewById<LinearLayout>(R.id.service_container).setOnClickListener {
            RouterManager.route(this, Urls.URL_DISCLAIMER)
        }
        findViewById<LinearLayout>(R.id.private_container).setOnClickListener {
            RouterManager.route(this, Urls.URL_USER_PERMISSION_AGREEMENT)
        }
        findViewById<LinearLayout>(R.id.license_container).setOnClickListener {
            RouterManager.route(this, Urls.URL_LICENSE_CENTER)
        }
        findViewById<LinearLayout>(R.id.user_unregister_container).setOnClickListener {
            // Unlike logout, confirming deletion keeps the page open, and the loading dialog stays
            // until the unregister job completes.
            AlertDialog.Builder(this)
                .setTitle("确定注销账户？")
                .setMessage("注销后您的账户信息将被彻底删除！")
                .setPositiveButton(
                    "确认"
                ) { dialog, _ ->
                    mSettingsViewModel.unregister()
                }
                .setNegativeButton(
                    "取消"
                ) { dialog, _ ->

                }
                .show()
        }
    }

    override fun bindData() {
        // Logout and delete-account entries are made visible only for a logged-in user; otherwise
        // they keep whatever visibility the layout gives them.
        if (AccountsManager.isLoggedIn()) {
            findViewById<TextView>(R.id.tv_logout).visible()
            findViewById<LinearLayout>(R.id.user_unregister_container).visible()
        }
        mSettingsViewModel.run {
            // Ties the view model's event-bus subscriptions to this activity's lifecycle; without
            // this call the city label would not follow city changes.
            startObserveEvent(this@SettingsActivity)
            mCurrentCity.observe(this@SettingsActivity) {
                LogUtils.e(" ----", it)
                findViewById<TextView>(R.id.tv_current_city).text = it
            }
            uiState.observe(this@SettingsActivity) {
                when (it) {
                    // Any other state, including the IGNORE posted when unregister completes,
                    // hides the dialog.
                    BaseViewModel.UiState.IS_LOADING -> showLoadingDialog()
                    else -> hideLoadingDialog()
                }
            }
        }
        //监听退出登录成功
        LiveEventBus.get<UserLogoutEvent>(UserLogoutEvent::class.java).observe(this, Observer {
            // Runs for any UserLogoutEvent while this page is active, even though the dialog's own
            // finish() may already be closing it.
            toast("退出登录成功")
            findViewById<TextView>(R.id.tv_logout).gone()
            finish()
        })
    }
}
