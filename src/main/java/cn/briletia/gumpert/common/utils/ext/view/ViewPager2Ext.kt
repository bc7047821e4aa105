/*
 * Makes a ViewPager2 less sensitive to swipes by reaching its internal RecyclerView through
 * reflection and tripling that RecyclerView's touch slop.
 */
package cn.briletia.gumpert.common.utils.ext.view

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

fun ViewPager2.desensitization() {
    // Any reflection failure, such as a missing field or a failed cast, is swallowed and leaves
    // the slop unchanged.
    try {
        //降低viewpager2的滑动灵敏度
        val recyclerViewField = ViewPager2::class.java.getDeclaredField("mRecyclerView")
        recyclerViewField.isAccessible = true
        val recyclerView = recyclerViewField.get(this) as RecyclerView
        val touchSlopField = RecyclerView::class.java.getDeclaredField("mTouchSlop")
        touchSlopField.isAccessible = true
        val touchSlop = touchSlopField.get(recyclerView) as Int
        // For example, a slop of 8 px becomes 24, so a drag must travel farther before paging
        // starts, and each further call multiplies it again.
        touchSlopField.set(recyclerView, touchSlop * 3)
    } catch (e: Exception) {
    }
}
