/*
 * Wraps one SDK-to-provider entry as a suspend action that loads an ad for that SDK, using the ID
 * stored by the configuration callback, or an empty ID when none was stored.
 */
package cn.briletia.core.helper

import android.app.Activity
import cn.briletia.core.base.provider.BaseAdProvider
import cn.briletia.core.listener.InterListener

class RealLoadAction(private val activity: Activity,
                     private val entry: Map.Entry<String, BaseAdProvider>,
                     private val ratioMap: LinkedHashMap<String, Int>,
                     private val listener: InterListener?) : suspend () -> Unit {

    override suspend fun invoke() {
        AdInterHelper.load(activity, AdInterHelper.mInterAdId[entry.key] ?: "", ratioMap, entry.value, entry.key, listener)
    }
}
