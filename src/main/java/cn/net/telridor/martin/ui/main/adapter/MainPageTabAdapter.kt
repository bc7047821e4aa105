/*
 * Builds the pages of a ViewPager2 from a list of tab descriptions. updateTabInfo replaces the
 * stored tab list and builds a fresh fragment list from it. getItemCount and createFragment serve
 * pages from that fragment list, and getPagePosition searches the stored tab list by type value.
 * Until updateTabInfo gets a non-empty list, the pager has zero pages.
 */
package cn.net.telridor.martin.ui.main.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import cn.net.telridor.martin.model.beans.MainPageTabType
import cn.net.telridor.martin.model.beans.TabInfo
import cn.net.telridor.martin.ui.BaseAppFragment
import cn.net.telridor.martin.ui.home.HomeFragment
import cn.net.telridor.martin.ui.mine.MineFragment
import cn.net.telridor.martin.ui.web.WebTabFragment

class MainPageTabAdapter(
    val fragmentManager: FragmentManager,
    lifecycle: Lifecycle
) : FragmentStateAdapter(fragmentManager, lifecycle) {
    private val mFragments: ArrayList<BaseAppFragment> = ArrayList()
    private val mTabInfoList: ArrayList<TabInfo> = ArrayList()

    fun updateTabInfo(tabInfoList: List<TabInfo>) {
        // An empty list keeps the current tabs and fragments rather than clearing the pager.
        if (tabInfoList.isEmpty()) {
            return
        }
        mTabInfoList.clear()
        mTabInfoList.addAll(tabInfoList)

        mFragments.forEach {
            fragmentManager.beginTransaction().remove(it)
        }
        mFragments.clear()
        tabInfoList.forEach {
            // A tab whose type is not HOME, MINE or WEB adds no fragment.
            when (MainPageTabType.getByValue(it.type)) {
                MainPageTabType.HOME -> mFragments.add(HomeFragment())
                MainPageTabType.MINE -> mFragments.add(MineFragment())
                // Each WEB tab gets its own fragment, loaded with that tab's target as its URL.
                MainPageTabType.WEB ->
                    mFragments.add(WebTabFragment().apply { setUrl(it.target) })
                else -> {}
            }
        }
    }

    override fun getItemCount(): Int = mFragments.size

    override fun createFragment(position: Int): Fragment = mFragments[position]

    /**
     * Returns the index of the first stored tab whose type equals tabType.value, or -1 if there is
     * none; for tabs [HOME, WEB, MINE], MINE gives 2.
     */
    fun getPagePosition(tabType: MainPageTabType): Int {
        mTabInfoList.forEachIndexed { index, item ->
            if (item.type == tabType.value) {
                return index
            }
        }
        return -1
    }
}
