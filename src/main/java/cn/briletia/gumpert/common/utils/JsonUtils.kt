/*
 * Converts objects to JSON text and parses JSON back into typed values through one Gson instance
 * taken from GsonFactory's singleton on first use; each public method calls initGson first.
 */
package cn.briletia.gumpert.common.utils

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.hjq.gson.factory.GsonFactory
import java.lang.reflect.Type

object JsonUtils {

    private var mGson: Gson? = null

    // Lazily obtains the shared Gson instance
    private fun initGson() {
        if (mGson == null) {
            synchronized(JsonUtils::class.java) {
                // Rechecked inside the lock so threads racing past the first check assign mGson
                // only once.
                if (mGson == null) {
                    mGson = GsonFactory.getSingletonGson()
                }
            }
        }
    }

    fun toJsonString(obj: Any?): String {
        initGson()
        return mGson!!.toJson(obj)
    }

    @Throws(JsonSyntaxException::class)
    fun <T> fromJson(json: String?, clazz: Class<T>?): T {
        initGson()
        return mGson!!.fromJson(json, clazz)
    }

    @Throws(JsonSyntaxException::class)
    fun <T> fromJson(json: String?, type: Type?): T {
        initGson()
        return mGson!!.fromJson(json, type)
    }

}
