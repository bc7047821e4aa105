/*
 * Single-method callback reporting whether an operation succeeded.
 */
package cn.briletia.gumpert.common.base

interface BaseResultCallback {

    fun onResult(isSuccess: Boolean)
}
