package cn.briletia.core.utils

import android.util.Log

/**
 * Log of the ad SDK; silent unless NebulaeManager.setDebug(true).
 */
object Dog {
    var mDebug: Boolean = false
    private const val TAG_DEFAULT = "NebulaeAd"

    fun d(msg: String) {
        d(TAG_DEFAULT, msg)
    }

    fun d(TAG: String, msg: String) {
        if (mDebug) Log.d(TAG, msg)
    }

    fun i(msg: String) {
        if (mDebug) Log.i(TAG_DEFAULT, msg)
    }

    fun v(msg: String) {
        if (mDebug) Log.v(TAG_DEFAULT, msg)
    }

    fun e(msg: String) {
        if (mDebug) Log.e(TAG_DEFAULT, msg)
    }
}
