/*
 * Short top-level and String-receiver aliases for Dog's log levels; JvmName keeps each paired
 * form's JVM signature distinct.
 */
package cn.briletia.core.utils.ext

import cn.briletia.gumpert.common.utils.Dog

fun logd(msg: String) = Dog.d(msg)

fun logi(msg: String) = Dog.i(msg)

fun logv(msg: String) = Dog.v(msg)

fun loge(msg: String) = Dog.e(msg)

@JvmName("logdThis")
fun String.logd() = Dog.d(this)

@JvmName("logiThis")
fun String.logi() = Dog.i(this)
