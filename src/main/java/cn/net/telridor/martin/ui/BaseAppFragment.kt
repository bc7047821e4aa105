/*
 * Gives app fragments the same immersive status bar setup as BaseAppActivity through
 * ImmersionBar's SimpleImmersionOwner hooks, and reports page start and end to UmengManager.
 * immersionBarEnabled forwards to needImmersionBar, so a subclass turns the bar off the same way
 * as in an activity. mContext is set in onAttach and must not be read before then.
 */
package cn.net.telridor.martin.ui

import android.content.Context
import android.os.Bundle
import cn.briletia.gumpert.common.base.BaseFragment
import cn.briletia.gumpert.umeng.UmengManager
import cn.net.telridor.martin.R
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.components.SimpleImmersionOwner

abstract class BaseAppFragment : BaseFragment(), SimpleImmersionOwner {
    protected lateinit var mContext: Context

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPageEnd in onPause under the same getPageName(), so each resume and pause
        // cycle reports one page visit; both calls are skipped while context is null.
        context?.let { UmengManager.onPageStart(it, getPageName()) }
    }

    override fun onPause() {
        super.onPause()
        context?.let { UmengManager.onPageEnd(it, getPageName()) }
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

    protected open fun getStatusBarColorId(): Int{
        return R.color.color_ffffff
    }

    override fun initImmersionBar() {
        var isOnly = false
        ImmersionBar.with(this, isOnly)
            .fitsSystemWindows(true)
            .keyboardEnable(shouldAdaptKeyboard())
            .statusBarColor(getStatusBarColorId())
            .statusBarDarkFont(true) //状态栏深色字体
            .init()
    }
    override fun immersionBarEnabled(): Boolean {
        return needImmersionBar()
    }


    /*********other*********/
    fun reportCommonClickEvent(element: String) {
        // Passes an empty module; the two-argument overload has an empty body, so neither overload
        // sends anything.
        reportCommonClickEvent("", element)
    }

    fun reportCommonClickEvent(module: String, element: String) {
    }
}
