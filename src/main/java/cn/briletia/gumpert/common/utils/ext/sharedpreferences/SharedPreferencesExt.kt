/*
 * Reads and writes typed values in one private SharedPreferences file, choosing the typed getter
 * or putter from the runtime type of the value. The Context extensions do the work. The plain
 * functions forward to them for callers without extension syntax.
 */
package cn.briletia.gumpert.common.utils.ext.sharedpreferences

import android.content.Context
import android.content.SharedPreferences

private fun Context.preferences(): SharedPreferences {
    // Uses packageName plus "_preferences", the same file the platform's default preferences use.
    return getSharedPreferences(packageName + "_preferences", Context.MODE_PRIVATE)
}

/**
 * 按默认值的类型读取，取不到时返回默认值
 */
@Suppress("UNCHECKED_CAST")
fun <T> Context.getSpValue(key: String, default: T): T {
    val sp = preferences()
    // A stored value of another type than the default throws ClassCastException from
    // SharedPreferences. For example, a Long read with an Int default 0 throws. Any other default,
    // null included, returns the stored string or else the default.
    return when (default) {
        is Long -> sp.getLong(key, default)
        is Int -> sp.getInt(key, default)
        is Boolean -> sp.getBoolean(key, default)
        is Float -> sp.getFloat(key, default)
        is String -> sp.getString(key, default)
        else -> sp.getString(key, null) ?: default
    } as T
}

/**
 * 按值的类型保存，null 会删除该项
 */
fun <T> Context.putSpValue(key: String, value: T) {
    val editor = preferences().edit()
    when (value) {
        is Long -> editor.putLong(key, value)
        is Int -> editor.putInt(key, value)
        is Boolean -> editor.putBoolean(key, value)
        is Float -> editor.putFloat(key, value)
        else -> editor.putString(key, value?.toString())
    }
    // apply updates memory at once and writes to disk in the background.
    editor.apply()
}

/**
 * JvmName is needed because both functions would compile to the same static signature (Context,
 * String, Object).
 */
@JvmName("getSpValueOf")
fun <T> getSpValue(context: Context, key: String, default: T): T {
    return context.getSpValue(key, default)
}

@JvmName("putSpValueOf")
fun <T> putSpValue(context: Context, key: String, value: T) {
    context.putSpValue(key, value)
}
