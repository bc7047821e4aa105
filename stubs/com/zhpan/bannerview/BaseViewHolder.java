/* Stand-in for BannerViewPager's com.zhpan.bannerview.BaseViewHolder (zhpanvip BannerViewPager, not served here):
 * one banner page's views. */
package com.zhpan.bannerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /** Fills the page; holders that draw themselves override it. */
    public void bindData(T data, int position, int pageSize) {
    }
}
