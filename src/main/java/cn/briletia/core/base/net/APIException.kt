/*
 * An exception carrying a status code and message; APIResult.Error wraps it.
 */
package cn.briletia.core.base.net

class APIException(val status: Int, val msg: String) : Exception(msg)
