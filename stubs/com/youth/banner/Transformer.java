/* Stand-in for Banner 1.4's com.youth.banner.Transformer (com.youth.banner:banner 1.4.x, not served here): the page
 * animations a Banner can use. Default leaves ViewPager's plain slide. */
package com.youth.banner;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public final class Transformer {
    public static Class<? extends ViewPager.PageTransformer> Default = DefaultTransformer.class;

    private Transformer() {
    }

    public static class DefaultTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
        }
    }
}
