/*
 * Pause and resume hooks for objects that follow a screen's lifecycle.
 */
package cn.net.telridor.martin.web

interface WebViewLifeCycle {
    fun onPause()
    fun onResume()
}
