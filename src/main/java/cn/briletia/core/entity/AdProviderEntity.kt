package cn.briletia.core.entity

/**
 * A registered ad provider: its type code, its app id at that network, and the provider class made by reflection.
 */
class AdProviderEntity(val type: String, val appId: String, val className: String)
