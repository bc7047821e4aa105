/*
 * Keeps an ordered list of Activity instances, added with pushActivity and dropped with
 * popActivity.
 */
package cn.briletia.gumpert.common.utils.lifecycle

import android.app.Activity
import java.util.LinkedList

/**
 * 当前存活的 Activity 栈
 */
object KtxManager {

    private val mActivityList = LinkedList<Activity>()

    fun pushActivity(activity: Activity) {
        mActivityList.add(activity)
    }

    fun popActivity(activity: Activity) {
        // Removes the first matching entry; an activity not in the list is ignored.
        mActivityList.remove(activity)
    }
}
