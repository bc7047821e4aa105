/*
 * Supplies the SatelLink media id, key, secret and per-placement position strings, each read from
 * Android string resources through the application CONTEXT. Every lookup checks
 * Hosts.isOnlineMode() at call time. It returns the production resource when that is true and the
 * test resource otherwise. Nothing is cached, so a mode switch takes effect on the next read.
 * CONTEXT must be set before any member is used.
 */
package cn.net.telridor.martin.consts.satellink

import cn.briletia.gumpert.common.base.BaseApplication.Companion.CONTEXT
import cn.net.telridor.martin.R
import cn.net.telridor.martin.consts.Hosts

object SatelLinkConfig {

    /** APPID */
    val mediaId: String
        get() = if (Hosts.isOnlineMode()) {
            CONTEXT.getString(R.string.satellink_media_id)
        } else {
            CONTEXT.getString(R.string.satellink_test_media_id)
        }

    /** AppKey */
    val appKey: String
        get() = if (Hosts.isOnlineMode()) {
            CONTEXT.getString(R.string.satellink_key)
        } else {
            CONTEXT.getString(R.string.satellink_test_key)
        }

    /** AppSecret */
    val appSecret: String
        get() = if (Hosts.isOnlineMode()) {
            CONTEXT.getString(R.string.satellink_secret)
        } else {
            CONTEXT.getString(R.string.satellink_test_secret)
        }


    /**
     * This when has no else branch, so it must list every SatelLinkPositions value, and adding an
     * enum constant will not compile until a branch is added here.
     */
    fun getPosition(position: SatelLinkPositions): String {
        return when (position) {
            SatelLinkPositions.SPLASH -> {
                if (Hosts.isOnlineMode()) {
                    CONTEXT.getString(R.string.satellink_pos_splash)
                } else {
                    CONTEXT.getString(R.string.satellink_pos_test_splash)
                }
            }
            // INTER and BANNER read the event_dialog and mine_banner resources, not resources
            // named after the enum constant.
            SatelLinkPositions.INTER -> {
                if (Hosts.isOnlineMode()) {
                    CONTEXT.getString(R.string.satellink_pos_event_dialog)
                } else {
                    CONTEXT.getString(R.string.satellink_pos_test_event_dialog)
                }
            }
            SatelLinkPositions.BANNER -> {
                if (Hosts.isOnlineMode()) {
                    CONTEXT.getString(R.string.satellink_pos_mine_banner)
                } else {
                    CONTEXT.getString(R.string.satellink_pos_test_mine_banner)
                }
            }
            SatelLinkPositions.MINE_SERVICES -> {
                if (Hosts.isOnlineMode()) {
                    CONTEXT.getString(R.string.satellink_pos_mine_service)
                } else {
                    CONTEXT.getString(R.string.satellink_pos_test_mine_service)
                }
            }
            SatelLinkPositions.GOODS_RECOMMEND -> {
                if (Hosts.isOnlineMode()) {
                    CONTEXT.getString(R.string.satellink_pos_goods_recommend)
                } else {
                    CONTEXT.getString(R.string.satellink_pos_test_goods_recommend)
                }
            }
        }
    }

    /**
     * Only SPLASH, INTER and BANNER have SDK positions; MINE_SERVICES and GOODS_RECOMMEND fall to
     * else and get an empty string.
     */
    fun getSdkPosition(position: SatelLinkPositions): String {
        return when (position){
            SatelLinkPositions.SPLASH -> {
                // The condition is negated here, so the test resource comes first, the reverse of
                // getPosition.
                if (!Hosts.isOnlineMode()) {
                    CONTEXT.getString(R.string.sdk_test_splash)
                } else {
                    CONTEXT.getString(R.string.sdk_splash)
                }
            }
            SatelLinkPositions.INTER -> {
                if (!Hosts.isOnlineMode()) {
                    CONTEXT.getString(R.string.sdk_test_inter)
                } else {
                    CONTEXT.getString(R.string.sdk_inter)
                }
            }
            SatelLinkPositions.BANNER -> {
                if (!Hosts.isOnlineMode()) {
                    CONTEXT.getString(R.string.sdk_test_banner)
                } else {
                    CONTEXT.getString(R.string.sdk_banner)
                }
            }
            else -> {
                ""
            }
        }
    }
}
