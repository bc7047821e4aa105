/*
 * A plain ViewHolder typed by item, so adapters can bind T.
 */
package cn.briletia.core.bannerview

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView)
