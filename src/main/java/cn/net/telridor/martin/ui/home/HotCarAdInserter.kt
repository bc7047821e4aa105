/*
 * Inserts ads into the hot car card list at 1-based feed_position slots. Each ad is marked once
 * inserted so a repeated group is not added twice.
 */
package cn.net.telridor.martin.ui.home

import cn.briletia.gumpert.advertisment.model.bean.SatelLinkAdGroup

internal class HotCarAdInserter(private val fragment: HomeItemFragment) : (SatelLinkAdGroup) -> Unit {
    override fun invoke(satelLinkAdGroup: SatelLinkAdGroup) {
        // Sorts ascending so later slots count the ads already inserted; feed positions 2 and 4
        // end at indexes 1 and 3.
        if (satelLinkAdGroup.size > 1) {
            satelLinkAdGroup.sortBy {
                it.feed_position
            }
        }
        var adCount = 0
        for (satelLinkAd in satelLinkAdGroup) {
            val data = fragment.mAdAndDataAdapter.generateAdData(satelLinkAd)
            val position = satelLinkAd.feed_position - 1 - adCount
            // insert only within the adapter's range and only once per ad
            if (position >= 0 && position <= fragment.mCardAdapter.itemCount && !satelLinkAd.isFeedAdd) {
                fragment.mCardAdapter.addData(position, data)
                satelLinkAd.isFeedAdd = true
            }
        }
    }
}
