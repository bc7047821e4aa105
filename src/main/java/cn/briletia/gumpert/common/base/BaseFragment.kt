/*
 * Fragment base that inflates getLayoutId(). Once the view exists, it runs initView, initData,
 * bindData and setListener in that order before calling super; subclasses may override setListener
 * and initData.
 */
package cn.briletia.gumpert.common.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment(), BaseView {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment system attaches the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initView()
        initData()
        bindData()
        setListener()
        super.onViewCreated(view, savedInstanceState)

    }

    abstract fun getLayoutId(): Int
    abstract fun getPageName(): String

    open fun setListener() {}
    open fun initData() {}

    /**
     * 布局沉浸处理
     */
    fun setNotch(view: View, notchPadding: Int) {
        // The top padding becomes the inset, and the left, right and bottom padding are cleared.
        view.setPadding(0, notchPadding, 0, 0)
    }

    fun setNotch(view: ViewGroup, notchPadding: Int) {
        view.setPadding(0, notchPadding, 0, 0)
    }

}
