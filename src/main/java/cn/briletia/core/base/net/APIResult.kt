package cn.briletia.core.base.net

import java.io.Serializable

/**
 * Result of a request: the data, or the error.
 */
sealed class APIResult<out T> : Serializable {

    data class Success<out T>(val data: T) : APIResult<T>()

    data class Error(val exception: APIException) : APIResult<Nothing>()
}
