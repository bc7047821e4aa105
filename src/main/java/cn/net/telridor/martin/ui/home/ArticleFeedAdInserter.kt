/*
 * Inserts a page of feed ads into the home article list. Each ad's feed_position is treated as a
 * 1-based slot within the block of articles just appended.
 */
package cn.net.telridor.martin.ui.home

import cn.briletia.gumpert.advertisment.model.bean.SatelLinkAdGroup
import cn.net.telridor.martin.model.beans.HomeArticleGroup

import com.blankj.utilcode.util.LogUtils

internal class ArticleFeedAdInserter(private val fragment: HomeItemFragment,
                                    private val group: HomeArticleGroup) : (SatelLinkAdGroup) -> Unit {
    override fun invoke(satelLinkAdGroup: SatelLinkAdGroup) {
        LogUtils.e(satelLinkAdGroup)
        if (satelLinkAdGroup.size > 1) {
            // Sorts in place, ascending, so earlier slots are filled first and a break below skips
            // only later ones.
            satelLinkAdGroup.sortBy {
                it.feed_position
            }
        }
        var adCount = 0
        for (satelLinkAd in satelLinkAdGroup) {
            val data = fragment.mAdAndDataAdapter.generateAdData(satelLinkAd)
            // The start of the page's block is itemCount minus headers minus page size; itemCount
            // is read again after each insert, so minus adCount cancels that growth. Example:
            // itemCount 25, 1 header, 10 articles give a start of 14. Ads at 3 and 6 land at 16,
            // then at 15+6-1-1=19.
            val position = fragment.mAdapter.itemCount -  fragment.mAdapter.headerLayoutCount - group.articles.size +
                    satelLinkAd.feed_position-1-adCount
            // Stops at the first position past the data list's end.
            if (position > fragment.mAdapter.data.size) break
            fragment.mAdapter.addData(position, data)
            adCount++
        }
    }
}
