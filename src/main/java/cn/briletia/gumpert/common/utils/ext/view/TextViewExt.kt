/*
 * Extensions that branch on whether a TextView's text is empty, or that show a string and hide the
 * view when the string is empty.
 */
package cn.briletia.gumpert.common.utils.ext.view

import android.view.View
import android.widget.TextView

/**
 * 根据TextView的文字是否为空执行操作 f 表示文字不为空时的操作 t表示文字为空时的操作
 */
fun TextView.notEmpty(f: TextView.() -> Unit, t: TextView.() -> Unit) {
    if (this.text.toString().isNotEmpty()) {
        f()
    } else {
        t()
    }
}

/**
 * 安全的显示信息，为空时隐藏
 */
fun TextView.showIfNotEmpty(s: String) {
    if (s.isNotEmpty()) {
        this.text = s
        this.visibility = View.VISIBLE
    } else {
        // GONE means the view takes no layout space, and the old text stays set while the view is
        // hidden.
        this.visibility = View.GONE
    }
}
