/*
 * Serves one HomeItemFragment per WeArticleNewsClassify to a ViewPager2, passing each the shared
 * HomeItemViewModel. updateData replaces the whole list and rebinds, and item ids come from each
 * group's hashCode so FragmentStateAdapter can keep or drop fragments. setViewModel must run
 * before the first fragment is created, or the lateinit field throws.
 */
package cn.net.telridor.martin.ui.home.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import cn.net.telridor.martin.model.beans.WeArticleNewsClassify
import cn.net.telridor.martin.ui.home.HomeItemFragment
import cn.net.telridor.martin.ui.home.HomeItemViewModel

class HomeItemPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    private val mData: MutableList<WeArticleNewsClassify> = mutableListOf()
    private lateinit var mViewModel: HomeItemViewModel

    fun setViewModel(viewModel: HomeItemViewModel) {
        mViewModel = viewModel
    }

    fun updateData(newData: List<WeArticleNewsClassify>) {
        mData.clear()
        mData.addAll(newData)
        notifyDataSetChanged()
    }

    fun getGroupInfo(position: Int): WeArticleNewsClassify {
        return mData[position]
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * containsItem uses the same hashCode-based id, so fragments for groups no longer in the list
     * are dropped; groups with equal hash codes share one id.
     */
    override fun getItemId(position: Int): Long {
        return mData[position].hashCode().toLong()
    }

    override fun containsItem(itemId: Long): Boolean {
        return mData.any { it.hashCode().toLong() == itemId }
    }

    override fun createFragment(position: Int): Fragment {
        val fragment = HomeItemFragment()
        fragment.initData(mViewModel, mData[position])
        return fragment
    }
}
