package cn.briletia.core.nebulae.model.bean

/**
 * NebulaeAd.ad_type: what a click on the ad does (same codes as SatelLinkAdType, plus the WeChat mini program).
 */
enum class NebulaeAdType(val value: Int) {
    PIC(1),
    DEEPLINK(2),
    H5_SOURCE(3),
    DOWNLOAD(4),
    WEIXIN(5)
}
