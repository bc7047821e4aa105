/*
 * Lists the five ad slot identifiers, in declaration order.
 */
package cn.net.telridor.martin.consts.satellink

/** SatelLink 广告位 */
enum class SatelLinkPositions {
    SPLASH, INTER, BANNER, MINE_SERVICES, GOODS_RECOMMEND
}
