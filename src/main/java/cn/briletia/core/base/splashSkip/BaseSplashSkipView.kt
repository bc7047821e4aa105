/*
 * Base for the splash skip label: subclasses supply its view and layout params, and may override
 * handleTime, which does nothing here.
 */
package cn.briletia.core.base.splashSkip

import android.content.Context
import android.view.View
import android.view.ViewGroup

//显示广告跳过等字样
abstract class BaseSplashSkipView{

    abstract fun onCreateSkipView(context: Context):View
    abstract val layoutParams:ViewGroup.LayoutParams
    open fun handleTime(second: Int){}

}
