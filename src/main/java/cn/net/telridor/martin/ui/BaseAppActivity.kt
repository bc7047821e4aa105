/*
 * Gives app activities an immersive status bar and one lazily built loading dialog. onResume calls
 * initImmersionBar when needImmersionBar is true, and subclasses tune the bar through
 * shouldAdaptKeyboard and getStatusBarColorId. showLoadingDialog and hideLoadingDialog share
 * mLoadingDialog, which onDestroy hides and then dismisses.
 */
package cn.net.telridor.martin.ui

import android.os.Bundle
import cn.briletia.gumpert.common.base.BaseActivity
import cn.net.telridor.martin.R
import cn.net.telridor.martin.ui.main.MainActivity
import cn.net.telridor.martin.widget.dialog.AppLoadingDialog
import com.gyf.immersionbar.ImmersionBar

abstract class BaseAppActivity : BaseActivity() {
    /*********lifecycle*********/
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not just once, so the hook overrides are read again each time the
        // activity comes back.
        if (needImmersionBar()) {
            initImmersionBar()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A dialog still showing when the activity is destroyed gets hidden, then dismissed so its
        // window goes with the activity.
        hideLoadingDialog()
        mLoadingDialog?.dismiss()
    }

    override fun getBackPage(): Class<*>? {
        return MainActivity::class.java
    }

    /**
     * 是否适配软键盘
     */
    protected open fun shouldAdaptKeyboard(): Boolean {
        return false
    }

    /**
     * 是否初始化沉浸式状态栏
     */
    protected open fun needImmersionBar(): Boolean {
        return true
    }

    protected open fun getStatusBarColorId(): Int {
        return R.color.color_ffffff
    }

    /**
     * 初始化沉浸式
     */
    protected open fun initImmersionBar() {
        var isOnly = false
        ImmersionBar.with(this, isOnly)
            .fitsSystemWindows(true)
            .keyboardEnable(shouldAdaptKeyboard())
            .statusBarColor(getStatusBarColorId())
            .statusBarDarkFont(true) //状态栏深色字体
            .init()
    }

    /**
     * Built on the first show and reused afterwards; hideLoadingDialog only hides it, which keeps
     * the same instance for the next show.
     */
    private var mLoadingDialog: AppLoadingDialog? = null
    /**
     * 显示loading dialog
     */
    fun showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = AppLoadingDialog(this)
        }
        mLoadingDialog?.show()
    }

    /**
     * 隐藏loading dialog
     */
    fun hideLoadingDialog() {
        // Does nothing when no dialog was ever created or it is already hidden, because the
        // null-safe check yields false in both cases.
        if (mLoadingDialog?.isShowing == true) {
            mLoadingDialog?.hide()
        }
    }
}
