/*
 * Wraps a server response as Success with its data or Error with an APIException; Error uses
 * Nothing, so it fits any APIResult<T>.
 */
package cn.briletia.gumpert.common.model

import java.io.Serializable

/**
 * 服务端返回的数据集合
 */
sealed class APIResult<out T : Any> : Serializable {

    data class Success<out T : Any>(val data: T) : APIResult<T>()

    data class Error(val exception: APIException) : APIResult<Nothing>()


    override fun toString(): String {
        return when (this) {
            is Success -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
        }
    }

}
