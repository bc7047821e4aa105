/*
 * Wraps android.util.Log behind the single switch mDebug, which starts false, so nothing is logged
 * until a caller sets it true. Each level has a default-tag form, a form with a per-call open flag
 * and a form with an explicit tag. The first two delegate to the third, which checks mDebug.
 */
package cn.briletia.gumpert.common.utils

import android.util.Log

object Dog{
    /**
     * Shared process-wide by every call; both mDebug and open must be true for the open overloads
     * to log.
     */
    var mDebug: Boolean = false
    private const val TAG_DEFAULT = "AppLog"

    /*
     * Logging for Debug
     */
    fun d(msg: String) {
        d(TAG_DEFAULT, msg)
    }
    /*
     * Logging for Debug
     */
    fun d(msg: String, open: Boolean) {
        if (open) {
            d(TAG_DEFAULT, msg)
        }
    }

    /*
     * Logging for Debug
     */
    fun d(TAG: String, msg: String) {
        if (!mDebug) {
            return
        }
        Log.d("" + TAG, "" + msg)
    }

    /*
     * Logging for Error
     */
    fun e(msg: String) {
        e(TAG_DEFAULT, msg)
    }
    /*
     * Logging for Error
     */
    fun e(msg: String, open: Boolean) {
        if (open) {
            e(TAG_DEFAULT, msg)
        }
    }

    /*
     * Logging for Error
     */
    fun e(TAG: String, msg: String) {
        // Passes a null throwable, so only the message is written.
        e("" + TAG, "" + msg, null)
    }

    /*
     * Logging for Error
     */
    fun e(TAG: String, msg: String, e: Throwable?) {
        if (!mDebug) {
            return
        }
        Log.e("" + TAG, "" + msg, e)
    }

    /*
    * Logging for Warn
    */
    fun w(msg: String) {
        w(TAG_DEFAULT, msg)
    }
    /*
    * Logging for Warn
    */
    fun w(msg: String, open: Boolean) {
        if (open) {
            w(TAG_DEFAULT, msg)
        }
    }
    /*
    * Logging for Warn
    */
    fun w(TAG: String, msg: String) {
        if (!mDebug) {
            return
        }
        Log.w("" + TAG, "" + msg)
    }

    /*
     * Logging for Info
     */
    fun i(msg: String) {
        i(TAG_DEFAULT, msg)
    }
    /*
     * Logging for Info
     */
    fun i(msg: String, open: Boolean) {
        if (open) {
            i(TAG_DEFAULT, msg)
        }
    }
    /*
     * Logging for Info
     */
    fun i(TAG: String, msg: String) {
        if (!mDebug) {
            return
        }
        Log.i("" + TAG, "" + msg)
    }

    /*
     * Logging for Verbose
     */
    fun v(msg: String) {
        v(TAG_DEFAULT, msg)
    }

    /*
     * Logging for Verbose
     */
    fun v(msg: String, open: Boolean) {
        if (open) {
            v(TAG_DEFAULT, msg)
        }
    }

    /*
     * Logging for Verbose
     */
    fun v(TAG: String, msg: String) {
        if (!mDebug) {
            return
        }
        Log.v("" + TAG, "" + msg)
    }

    /**
     * 以默认TAG输出log
     *
     * @param msg
     * logcat输出的信息
     */
    fun log(msg: String) {
        log(TAG_DEFAULT, msg)
    }

    /**
     * 以srcObj的类名（或srcObj本身的文字）为TAG输出log
     */
    fun log(srcObj: Any?, msg: String) {
        // The tag falls back to the default for null. A CharSequence uses its own text, and any
        // other object uses its class name after the last dot, e.g. a.b.Outer$Inner gives
        // "Outer$Inner". Output always goes through d, at debug level.
        var TAG = TAG_DEFAULT
        if (srcObj is CharSequence) {
            TAG = srcObj.toString()
        } else if (srcObj != null) {
            var fullClassName = srcObj.javaClass.name
            TAG = fullClassName.substring(fullClassName.lastIndexOf(".") + 1)
        }
        d("" + TAG, "" + msg)
    }
}
