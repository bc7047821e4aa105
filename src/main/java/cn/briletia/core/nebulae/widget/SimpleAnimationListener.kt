/*
 * Implements every AnimationListener callback as a no-op so subclasses override only the ones they
 * need.
 */
package cn.briletia.core.nebulae.widget

import android.view.animation.Animation

open class SimpleAnimationListener : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) { // do nothing
    }

    override fun onAnimationEnd(animation: Animation) { // do nothing
    }

    override fun onAnimationRepeat(animation: Animation) { // do nothing
    }
}
