package cn.briletia.core.utils

import cn.briletia.gumpert.common.utils.Dog
import kotlin.random.Random

/**
 * Chooses which provider's ad is shown: a random pick weighted by the configured ratios.
 */
object DispatchAdUtil {

    /**
     * @return the chosen provider type, or null when there is none to choose from
     */
    fun getAdProvider(alias: String, ratioMap: LinkedHashMap<String, Int>): String? {
        if (ratioMap.isEmpty()) {
            Dog.d("$alias 没有可分配的广告")
            return null
        }
        val total = ratioMap.values.sumOf { it.coerceAtLeast(0) }
        if (total <= 0) {
            return ratioMap.keys.first()
        }
        var value = Random.nextInt(total)
        for ((type, weight) in ratioMap) {
            value -= weight.coerceAtLeast(0)
            if (value < 0) {
                Dog.d("$alias 分配广告: $type")
                return type
            }
        }
        return ratioMap.keys.last()
    }
}
