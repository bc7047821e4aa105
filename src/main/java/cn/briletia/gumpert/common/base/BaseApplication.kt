/*
 * Application base that stores itself in the global CONTEXT and turns off dark mode app-wide. It
 * then sends startup to initOnMainProcess or initOnOtherProcess, depending on whether the current
 * process name matches the package name. The process name is found by scanning ActivityManager's
 * running app processes for this pid.
 */
package cn.briletia.gumpert.common.base

import android.app.ActivityManager
import android.app.Application
import android.content.Context

import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDexApplication

import cn.briletia.gumpert.common.utils.StringUtils

import kotlin.properties.Delegates

/**
 * <p>
 *     一些常规的处理
 * </p>
 */
abstract class BaseApplication : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()

        // CONTEXT is assigned before the process hooks run so they can read it; reading it any
        // earlier throws IllegalStateException from Delegates.notNull.
        CONTEXT = this

        //初始化所有控件全部不随系统暗黑模式变色
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        if (isAppMainProcess()) {
            initOnMainProcess()
        } else {
            initOnOtherProcess()
        }
    }

    open fun isAppMainProcess(): Boolean {
        try {
            val pid = android.os.Process.myPid()
            val processName = getProcessNameByPid(this, pid)
            // An empty name (pid not found) or any exception falls back to true, so uncertain
            // cases run main-process initialization.
            return if (StringUtils.isEmpty(processName)) {
                true
            } else packageName.equals(processName, ignoreCase = true)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return true
    }

    /**
     * Returns the first entry whose pid matches, or an empty string when none does, which
     * isAppMainProcess treats as the main process.
     */
    open fun getProcessNameByPid(context: Context, pid: Int): String {
        val manager = context
                .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (processInfo in manager.runningAppProcesses) {
            if (processInfo.pid == pid) {
                return processInfo.processName
            }
        }
        return ""
    }

    abstract fun initOnMainProcess()

    abstract fun initOnOtherProcess()


    companion object {
        var CONTEXT by Delegates.notNull<Application>()

        var mAppStatus = 0 //应用启动状态
    }

}
