/*
 * Adds the same fixed pixel offsets around every item of a RecyclerView.
 */
package cn.briletia.gumpert.common.utils.ext.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 给每个 item 四周留出固定间距(px)
 */
class PaddingItemDecoration(
    private val top: Int,
    private val bottom: Int,
    private val left: Int,
    private val right: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Rect.set takes left, top, right, bottom, unlike the constructor's order. Adjacent items
        // add up, so top 8 and bottom 8 leave 16 px between rows.
        outRect.set(left, top, right, bottom)
    }
}
