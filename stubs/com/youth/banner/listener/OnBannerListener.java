/* Stand-in for Banner 1.4's com.youth.banner.listener.OnBannerListener (com.youth.banner:banner 1.4.x, not served here). */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
