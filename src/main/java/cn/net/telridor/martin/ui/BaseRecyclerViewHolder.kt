/*
 * Base row holder; subclasses fill its itemView from one item in onBindData.
 */
package cn.net.telridor.martin.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseRecyclerViewHolder<T>(itemView: View)
    : RecyclerView.ViewHolder(itemView) {

    abstract fun onBindData(data: T, position: Int)
}
