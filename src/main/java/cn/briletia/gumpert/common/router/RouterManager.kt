/*
 * Keeps one shared list of routers and offers each URL to them in registration order, stopping at
 * the first whose redirect returns true. If none does, the URL opens in the browser and route
 * returns false.
 */
package cn.briletia.gumpert.common.router

import android.content.Context
import cn.briletia.gumpert.common.utils.Dog
import cn.briletia.gumpert.common.utils.ext.openBrowser
import java.util.Vector

object RouterManager {

    private val mRouterList = Vector<BaseRouter>()

    fun register(router: BaseRouter) {
        // The contains check goes by equals, so registering the same router twice leaves one
        // entry.
        if (!mRouterList.contains(router)) {
            mRouterList.addElement(router)
        }
    }

    fun unRegister(router: BaseRouter) {
        if (mRouterList.contains(router)) {
            mRouterList.removeElement(router)
        }
    }

    fun route(context: Context, url: String): Boolean {
        return route(context, url, RouterFlags.FLAG_SHOW_IN_APP)
    }

    fun route(context: Context, url: String, flag: RouterFlags): Boolean {
        Dog.d("RouterManager", "route : $url")
        // An empty URL is neither routed nor opened in the browser.
        if (url.isEmpty()) {
            return false
        }
        mRouterList.forEach {
            if (it.redirect(context, url, flag)) {
                Dog.d("RouterManager", "router found : $it")
                return true
            }
        }

        // No registered router handled the url, so open it in the browser instead
        Dog.d("RouterManager", "router not found : $url")
        context.openBrowser(url)
        return false
    }

}
