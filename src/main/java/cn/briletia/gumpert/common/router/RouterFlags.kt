/*
 * Two routing modes; the enum carries no data besides which constant a caller picks.
 */
package cn.briletia.gumpert.common.router

/**
 * 路由打开方式：应用内页面，或第三方(广告)页面
 */
enum class RouterFlags {
    FLAG_SHOW_IN_APP,
    FLAG_THIRD_PARTY_PAGE
}
