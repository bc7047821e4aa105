/*
 * Counts started activities to detect when the app moves between foreground and background, posts
 * LiveEventBus events on each move, and keeps KtxManager's activity stack in step with creation
 * and destruction. A stop caused by a configuration change lowers mRecreateCount instead of
 * mActivityCount, so the recreated activity's start only restores that counter. When
 * mActivityCount reaches zero the time is recorded, and the next start from zero reports how long
 * the app was in the background.
 */
package cn.briletia.gumpert.common.utils.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import cn.briletia.gumpert.common.base.BaseRedirectActivity
import cn.briletia.gumpert.common.event.AppBackgroundEvent
import cn.briletia.gumpert.common.event.AppForegroundEvent
import cn.briletia.gumpert.common.event.AppNeedClipboard
import cn.briletia.gumpert.common.utils.ext.loge
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * 监听重建流程
 */
class KtxLifeCycleCallBack : Application.ActivityLifecycleCallbacks {

    private var mActivityCount = 0

    /**
     * Stays 0 until the app first goes to the background, which keeps the first launch from
     * posting a foreground event.
     */
    private var mFrontToBackTime = 0L

    private var mRecreateCount = 0 //重建的数量，在重建期间，不涉及退到后台和前台

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        KtxManager.pushActivity(activity)
        loge("onActivityCreated : ${activity.localClassName}")
    }

    override fun onActivityStarted(activity: Activity) {
        loge("onActivityStarted : ${activity.localClassName}  $mActivityCount  ")
        // A BaseRedirectActivity starting from zero is still counted, but it posts no foreground
        // or clipboard event.
        if (mActivityCount == 0 && mFrontToBackTime != 0L && activity !is BaseRedirectActivity) {
            LiveEventBus.get(AppForegroundEvent::class.java)
                .post(AppForegroundEvent(System.currentTimeMillis() - (mFrontToBackTime)))
            LiveEventBus.get(AppNeedClipboard::class.java).post(AppNeedClipboard())
        }
        // For example, on rotation with one activity, the stop sets mRecreateCount to -1 and
        // leaves the count at 1, so no background event is posted, and the new instance's start
        // brings mRecreateCount back to 0.
        if (mRecreateCount < 0) {
            mRecreateCount++
        } else {
            mActivityCount++
        }
    }

    override fun onActivityResumed(activity: Activity) {
        loge("onActivityResumed : ${activity.localClassName}")
    }

    override fun onActivityPaused(activity: Activity) {
        loge("onActivityPaused : ${activity.localClassName}")
    }

    override fun onActivityStopped(activity: Activity) {
        loge("onActivityStopped : ${activity.localClassName}  ")

        if (activity.isChangingConfigurations) { // 如果是配置重建导致的活动停止 则记录下已销毁的数量
            mRecreateCount--
        } else {
            mActivityCount--
        }

        // This check also runs after a configuration-change stop, but the count is unchanged on
        // that path.
        if (mActivityCount == 0) {
            // 记录退到后台的初始时间
            mFrontToBackTime = System.currentTimeMillis()
            LiveEventBus.get(AppBackgroundEvent::class.java).post(AppBackgroundEvent())
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        loge("onActivityDestroyed : ${activity.localClassName}")
        KtxManager.popActivity(activity)
    }
}
