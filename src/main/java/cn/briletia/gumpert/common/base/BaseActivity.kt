/*
 * Base screen that forces light mode, inflates the subclass layout and then runs the BaseView
 * hooks. When this activity is the last in its task, a back press goes to a fallback page. Text
 * stays at the default font scale because the resource configuration is reset. Subclasses supply
 * the layout id, the back page and the page name.
 */
package cn.briletia.gumpert.common.base

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate

abstract class BaseActivity : AppCompatActivity(), BaseView {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        // The layout is set before initView so views can be looked up there; bindData and
        // setListener follow in that order.
        setContentView(getLayoutId())
        initView()
        bindData()
        setListener()
    }

    open fun setListener() {
    }

    /**
     * All padding is replaced with a top inset only; the ViewGroup overload is chosen when the
     * argument's static type is ViewGroup, and both behave the same.
     */
    fun setNotch(view: View, notchPadding: Int) {
        view.setPadding(0, notchPadding, 0, 0)
    }

    fun setNotch(view: ViewGroup, notchPadding: Int) {
        view.setPadding(0, notchPadding, 0, 0)
    }

    abstract fun getLayoutId(): Int
    abstract fun getBackPage(): Class<*>?
    abstract fun getPageName(): String

    protected open fun hideSoftInput() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm.isActive) {
            imm.hideSoftInputFromWindow(window.decorView.applicationWindowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    override fun onBackPressed() {
        hideSoftInput()
        finish()
        // When getBackPage returns a class and no other activity lies beneath this one in its
        // task, that page is launched so the back press does not leave the app; otherwise the
        // activity just finishes.
        if (getBackPage() != null && isTaskRoot) {
            val intent = Intent(this, getBackPage())
            startActivity(intent)
            finish()
        } else {
            finish()
        }
    }

    /*******字体设置 */
    override fun getResources(): Resources {
        // Each call resets the configuration to defaults, including a font scale of 1, so the
        // system font size setting does not enlarge text.
        val res = super.getResources()
        val config = Configuration()
        config.setToDefaults()
        res.updateConfiguration(config, res.displayMetrics)
        return res
    }

}
