/*
 * Serves a ViewPager from a list of fragments and an optional, possibly shorter, list of titles.
 * Fragments still in the list are hidden rather than destroyed when a page leaves the pager, and
 * instantiateItem shows them again. Because getItemPosition returns POSITION_NONE and item ids
 * come from each fragment's hashCode, notifyDataSetChanged after setNewData, release or clear
 * makes the pager rebuild every page.
 */
package cn.net.telridor.martin.adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter

class CommonPagerAdapter : FragmentPagerAdapter {

    private val mFragments by lazy { mutableListOf<Fragment>() }
    private val titles by lazy { mutableListOf<String>() }

    private val fm: FragmentManager

    /**
     * With this behavior only the current page's fragment is moved to RESUMED; the others stay
     * STARTED.
     */
    @JvmOverloads
    constructor(fm: FragmentManager) : super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        this.fm = fm
    }

    /**
     * Replaces both lists and notifies. If titles are omitted or fewer than the fragments, the
     * missing pages fall back to the default title.
     */
    fun setNewData(
        fragments: List<Fragment>,
        titles: List<String> = arrayListOf()
    ): CommonPagerAdapter {
        this.mFragments.clear()
        this.mFragments.addAll(fragments)
        this.titles.clear()
        this.titles.addAll(titles)
        notifyDataSetChanged()
        return this
    }

    /**
     * Does not notify; the caller must call notifyDataSetChanged for the pager to see the new
     * page.
     */
    fun addData(fragment: Fragment, title: String): CommonPagerAdapter {
        this.mFragments.add(fragment)
        titles.add(title)
        return this
    }

    fun getFragments(): MutableList<Fragment> {
        return mFragments
    }

    fun getFragmentTitles(): Array<String> {
        return if (titles.size == 0) emptyArray() else titles.toTypedArray()
    }

    override fun getItemId(position: Int): Long {
        // The id comes from the fragment instance, so putting a different fragment at the same
        // position yields a new id and a new fragment tag.
        return getItem(position).hashCode().toLong()
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // With 2 titles and 3 fragments, position 2 fails 2 <= 1 and takes the inherited title.
        return if (position <= titles.size - 1) titles[position] else super.getPageTitle(position)
    }

    override fun getItem(position: Int): Fragment {
        return mFragments[position]
    }

    override fun getCount(): Int {
        return mFragments.size
    }

    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        try {
            // Listed fragments are only hidden so they stay in the manager. Fragments no longer in
            // the list go through the normal destroy path, and an IndexOutOfBoundsException from
            // that is swallowed.
            if (mFragments.contains(`object`)) {
                //限制重新进入时mFragments的越界问题
                fm.beginTransaction().hide(`object` as Fragment).commitAllowingStateLoss()
            } else {
                super.destroyItem(container, position, `object`)
            }
        } catch (e: IndexOutOfBoundsException) {
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as Fragment
        // Undoes the hide from destroyItem, since super may hand back an existing, still hidden
        // fragment.
        fm.beginTransaction().show(fragment).commitAllowingStateLoss()
        return fragment
    }

    fun release() {
        // An empty adapter returns without touching the manager or notifying.
        if (mFragments.size == 0) return
        releaseWithoutNotify()
        notifyDataSetChanged()
    }

    fun releaseWithoutNotify() {
        val fragmentTransaction = fm.beginTransaction()
        // Iterates every fragment in the manager, not only the ones this adapter lists.
        for (f in fm.fragments) {
            fragmentTransaction.detach(f).remove(f)
        }
        fm.fragments.clear()
        // Commits synchronously, so the fragments are gone before the lists are emptied and the
        // caller notifies.
        fragmentTransaction.commitNowAllowingStateLoss()
        mFragments.clear()
        titles.clear()
    }

    /**
     * Unlike release, this empties only the lists; fragments stay in the manager.
     */
    fun clear() {
        mFragments.clear()
        titles.clear()
        notifyDataSetChanged()
    }
}
