/*
 * Declares one callback that takes a method name and any number of parameters.
 */
package cn.briletia.gumpert.common.web

interface JsInvokeCallBack {
    fun needInvokeJs(method: String, vararg params: Any)
}
