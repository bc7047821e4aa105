/*
 * Adds a PaddingItemDecoration to a RecyclerView, with one value for all four sides or with
 * separate top, bottom, left and right values.
 */
package cn.briletia.gumpert.common.utils.ext.view

import androidx.recyclerview.widget.RecyclerView

//设置RecycleView的相同间距，上下左右
fun RecyclerView.itemPadding(padding: Int) {
    addItemDecoration(PaddingItemDecoration(padding, padding, padding, padding))
}

//设置RecycleView的间距，上下左右
fun RecyclerView.itemPadding(top: Int, bottom: Int, left: Int = 0, right: Int = 0) {
    // Left and right default to 0, so itemPadding(8, 8) pads only top and bottom, and each call
    // adds another decoration instead of replacing one.
    addItemDecoration(PaddingItemDecoration(top, bottom, left, right))
}
