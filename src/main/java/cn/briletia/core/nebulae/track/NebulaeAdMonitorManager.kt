/*
 * regAdView maps a view to its ad. It reports the show at once if the view is visible; otherwise
 * it reports it from the first pre-draw pass in which the view is visible. onAdClick looks up the
 * tapped view's ad, reports the click and runs the click action. Views are weak keys, so a view
 * dropped elsewhere leaves the map.
 */
package cn.briletia.core.nebulae.track

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import cn.briletia.core.listener.BaseListener
import cn.briletia.core.nebulae.model.bean.NebulaeAd
import java.util.WeakHashMap

/**
 * Watches ad views: the show is reported once a registered view is on screen, and a click on it is reported and acted on.
 */
object NebulaeAdMonitorManager {

    private val mAdViews = WeakHashMap<View, NebulaeAd>()

    fun regAdView(view: View, ad: NebulaeAd?, listener: BaseListener) {
        if (ad == null) {
            return
        }
        // Registering the same view again replaces its ad, which the old pre-draw listener detects
        // and removes itself.
        mAdViews[view] = ad
        if (isOnScreen(view)) {
            NebulaeAdHelper.reportAdShow(ad, listener)
            return
        }
        view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                if (mAdViews[view] !== ad) {
                    // the view now shows another ad
                    view.viewTreeObserver.removeOnPreDrawListener(this)
                } else if (isOnScreen(view)) {
                    view.viewTreeObserver.removeOnPreDrawListener(this)
                    NebulaeAdHelper.reportAdShow(ad, listener)
                }
                // Returning true lets each drawing pass go ahead.
                return true
            }
        })
    }

    fun onAdClick(view: View) {
        // A view that was never registered, or was registered with a null ad, does nothing on tap.
        val ad = mAdViews[view] ?: return
        NebulaeAdHelper.reportAdClick(ad)
        NebulaeAdClickHelper.onAdClick(view.context, ad)
    }

    private fun isOnScreen(view: View): Boolean {
        // A zero-sized view counts as hidden. getGlobalVisibleRect is false when no part of the
        // view is visible, for example when it is scrolled off screen.
        return view.isShown && view.width > 0 && view.height > 0 && view.getGlobalVisibleRect(Rect())
    }
}
