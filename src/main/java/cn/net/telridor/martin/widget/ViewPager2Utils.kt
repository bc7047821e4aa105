/*
 * Turns off the edge glow of a ViewPager2 by setting OVER_SCROLL_NEVER on its first child, but
 * only when that child is a RecyclerView.
 */
package cn.net.telridor.martin.widget

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

object ViewPager2Utils {

    fun hideOverScrollEdge(viewPager2: ViewPager2) {
        if(viewPager2.childCount>0) {
            val child = viewPager2.getChildAt(0)
            if (child is RecyclerView) {
                child.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
            }
        }
    }
}
