package cn.briletia.core.config

/**
 * Provider codes as the config server sends them in AdConfig.sdk (the same names as the NebulaeAppId fields).
 */
enum class AdProviderType(val value: String) {
    Nebula("XLYB"),
    GDT("GDT"),
    CSJ("CSJ"),
    KS("KS")
}
