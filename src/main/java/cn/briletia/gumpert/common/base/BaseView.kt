/*
 * Setup hooks that BaseActivity and BaseFragment call once their view exists.
 */
package cn.briletia.gumpert.common.base

interface BaseView {

    fun initView()
    fun bindData()
}
