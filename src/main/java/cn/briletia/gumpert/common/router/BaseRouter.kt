/*
 * Abstract URL handler: redirect returns whether it handled the URL, and each instance gets a
 * random id.
 */
package cn.briletia.gumpert.common.router

import android.content.Context
import java.util.UUID

abstract class BaseRouter {

    abstract fun redirect(context: Context, url: String): Boolean
    abstract fun redirect(context: Context, url: String, flag: RouterFlags): Boolean
    val id: UUID = UUID.randomUUID()
}
