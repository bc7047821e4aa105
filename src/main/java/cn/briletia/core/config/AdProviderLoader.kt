package cn.briletia.core.config

import cn.briletia.core.base.provider.BaseAdProvider
import cn.briletia.core.entity.AdProviderEntity
import cn.briletia.gumpert.common.utils.Dog

/**
 * Registry of the providers set up at init, and one provider instance per type, made from the registered class name.
 */
object AdProviderLoader {

    val mProviders: MutableMap<String, AdProviderEntity> = linkedMapOf()

    private val mInstances = mutableMapOf<String, BaseAdProvider>()

    fun addProvider(entity: AdProviderEntity) {
        mProviders[entity.type] = entity
        mInstances.remove(entity.type)
    }

    fun getProvider(type: String): AdProviderEntity? = mProviders[type]

    /**
     * @return the provider for [type], or null when the type is not registered or its class cannot be made
     */
    fun loadAdProvider(type: String): BaseAdProvider? {
        mInstances[type]?.let { return it }
        val entity = mProviders[type] ?: return null
        return try {
            (Class.forName(entity.className).newInstance() as BaseAdProvider).also { mInstances[type] = it }
        } catch (e: Exception) {
            Dog.e("广告提供者创建失败 $type: ${e.message}")
            null
        }
    }
}
