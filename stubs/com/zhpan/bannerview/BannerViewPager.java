/* Stand-in for BannerViewPager's com.zhpan.bannerview.BannerViewPager (zhpanvip BannerViewPager, not served here): a
 * RelativeLayout holding a ViewPager2 that shows the adapter's pages. With auto play on it turns the page every 3 s while
 * attached, going back to the first page after the last when looping is on. It draws no indicator. */
package com.zhpan.bannerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

public class BannerViewPager<T> extends RelativeLayout {
    private static final long INTERVAL_MS = 3000;

    private final ViewPager2 viewPager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BaseBannerAdapter<T> adapter;
    private boolean canLoop = true;
    private boolean autoPlay = true;

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            int count = adapter == null ? 0 : adapter.getItemCount();
            if (count < 2) return;
            int next = viewPager.getCurrentItem() + 1;
            if (next < count) {
                viewPager.setCurrentItem(next);
            } else if (canLoop) {
                // After the last page this jumps to the first without animation. The real view
                // keeps scrolling forward through a padded page count and stops auto play while
                // touched; this stub does neither.
                viewPager.setCurrentItem(0, false);
            } else {
                return;
            }
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager2(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public BannerViewPager<T> setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        return this;
    }

    public BannerViewPager<T> setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        restartAutoPlay();
        return this;
    }

    /**
     * Ignored here, while the real view draws an indicator in this style.
     */
    public BannerViewPager<T> setIndicatorStyle(int style) {
        return this;
    }

    public BannerViewPager<T> setAdapter(BaseBannerAdapter<T> adapter) {
        this.adapter = adapter;
        return this;
    }

    public BannerViewPager<T> create() {
        if (adapter == null) throw new IllegalStateException("set an adapter before create()");
        viewPager.setAdapter(adapter);
        restartAutoPlay();
        return this;
    }

    public BannerViewPager<T> refreshData(List<? extends T> data) {
        if (adapter == null) throw new IllegalStateException("set an adapter before refreshData()");
        adapter.setData(data);
        viewPager.setCurrentItem(0, false);
        restartAutoPlay();
        return this;
    }

    private void restartAutoPlay() {
        handler.removeCallbacks(turnPage);
        if (autoPlay && isAttachedToWindow()) handler.postDelayed(turnPage, INTERVAL_MS);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turnPage);
        super.onDetachedFromWindow();
    }
}
