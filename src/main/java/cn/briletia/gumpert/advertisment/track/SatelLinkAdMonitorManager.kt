/*
 * Tracks which ad each view shows and reports exposure and clicks for it. regAdView stores the
 * view-ad pair in a weak map, so registered views can still be garbage collected. It then starts
 * an ExposureWatcher, which waits until the view is attached and drawn with a visible area and
 * then reports the show once. onAdClick looks up the stored ad, copies touch points from a
 * CoordinateView, reports the click and hands the ad to the click helper.
 */
package cn.briletia.gumpert.advertisment.track

import android.app.Application
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

import cn.briletia.gumpert.advertisment.model.bean.SatelLinkAd
import cn.briletia.gumpert.common.widgets.cordinate.CoordinateView

import java.util.WeakHashMap

/**
 * 广告视图的曝光与点击：注册后视图第一次出现在屏幕上时上报曝光，点击时上报点击并执行跳转
 */
object SatelLinkAdMonitorManager {

    private var mApplication: Application? = null

    private val mAdViews = WeakHashMap<View, SatelLinkAd>()

    fun init(application: Application) {
        mApplication = application
    }

    /**
     * 绑定视图与广告；同一视图再次注册时以新的广告为准
     */
    fun regAdView(view: View, ad: SatelLinkAd?) {
        // Passing null unregisters the view; a watcher already running sees the mismatch at its
        // next callback and removes itself.
        if (ad == null) {
            mAdViews.remove(view)
            return
        }
        mAdViews[view] = ad
        // An earlier watcher for the same view is not removed here; the identity check on the map
        // makes it detach itself.
        ExposureWatcher(view, ad).attach()
    }

    fun onAdClick(view: View) {
        val ad = mAdViews[view] ?: return
        if (view is CoordinateView) {
            ad.setPoint(view.getDownPoint(), view.getUpPoint())
        }
        SatelLinkAdHelper.reportAdClick(ad)
        // Falls back to the application from init when the view gives no context; if neither
        // exists, the click is still reported but the click helper is not called.
        SatelLinkAdClickHelper.onAdClick(view.context ?: mApplication ?: return, ad)
    }

    /**
     * 视图重新注册了别的广告后，旧的监听自行移除
     */
    private class ExposureWatcher(private val view: View, private val ad: SatelLinkAd) :
        ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {

        private val rect = Rect()

        fun attach() {
            view.addOnAttachStateChangeListener(this)
            if (view.isAttachedToWindow) {
                onViewAttachedToWindow(view)
            }
        }

        fun detach() {
            view.removeOnAttachStateChangeListener(this)
            view.viewTreeObserver.removeOnPreDrawListener(this)
        }

        override fun onPreDraw(): Boolean {
            // Reference comparison: the watcher is stale as soon as the map holds a different ad
            // object for this view, even an equal one.
            if (mAdViews[view] !== ad) {
                detach()
            } else if (view.isShown && view.getGlobalVisibleRect(rect) && rect.width() > 0 && rect.height() > 0) {
                SatelLinkAdHelper.reportAdShow(ad)
                detach()
            }
            // Always returns true, so this listener never cancels a draw.
            return true
        }

        override fun onViewAttachedToWindow(v: View) {
            // An ad that is already shown is never watched again.
            if (ad.isShowed || mAdViews[view] !== ad) {
                detach()
            } else {
                view.viewTreeObserver.addOnPreDrawListener(this)
            }
        }

        override fun onViewDetachedFromWindow(v: View) {
            // Stays registered for attach-state changes, so a later reattach starts the pre-draw
            // checks again.
            view.viewTreeObserver.removeOnPreDrawListener(this)
        }
    }
}
