/*
 * Sets up the application process in three stages. attachBaseContext installs Cockroach with a
 * handler that logs, reports through UMCrash, or relaunches the app, depending on the failure.
 * onCreate then registers KtxLifeCycleCallBack, gives WebView a per-process data directory and
 * hands off to MartinAppInitializer. The per-process init overrides only forward to
 * MartinAppInitializer.
 */
package cn.net.telridor.martin

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import cn.briletia.gumpert.common.base.BaseApplication
import cn.briletia.gumpert.common.utils.lifecycle.KtxLifeCycleCallBack
import com.blankj.utilcode.util.AppUtils
import com.tencent.smtt.sdk.WebView
import com.umeng.umcrash.UMCrash
import com.wanjian.cockroach.Cockroach
import com.wanjian.cockroach.ExceptionHandler

class MartinApplication : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(KtxLifeCycleCallBack())
        initWebView()
        MartinAppInitializer.onCreate(this)
    }


    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Installing here puts the handler in place before onCreate runs, so failures during the
        // rest of startup are already routed to the callbacks below.
        Cockroach.install(base, object : ExceptionHandler() {
            override fun onUncaughtExceptionHappened(thread: Thread, throwable: Throwable) {
                Log.e("AndroidRuntime", "--->onUncaughtExceptionHappened:$thread<---", throwable)
                // The report is posted to the main looper rather than sent from the thread that
                // failed, so it runs only once that looper processes its queue.
                Handler(Looper.getMainLooper()).post {
                    throwable.printStackTrace()
                    UMCrash.generateCustomLog(throwable, "ThreadCrashedException")
                }
            }

            // The throwable may be null; the stack trace print is skipped then, but the null is
            // still passed to UMCrash.
            override fun onBandageExceptionHappened(throwable: Throwable?) {
                Handler(Looper.getMainLooper()).post {
                    throwable?.printStackTrace()
                    UMCrash.generateCustomLog(throwable, "MainCrdException")
                }

            }

            override fun onEnterSafeMode() {

            }

            // Logs the failure against the main thread, then relaunches the whole app instead of
            // staying on a possibly blank screen.
            override fun onMayBeBlackScreen(e: Throwable) {
                e.printStackTrace()
                val thread = Looper.getMainLooper().thread
                Log.e("AndroidRuntime", "--->onUncaughtExceptionHappened:$thread<---", e)
                AppUtils.relaunchApp(true)
            }
        })
    }

    override fun initOnMainProcess() {
        MartinAppInitializer.initOnMainProcess(this)
    }

    override fun initOnOtherProcess() {
        MartinAppInitializer.initOnOtherProcess(this)
    }

    private fun initWebView() {
        // Only on Android P and later; earlier versions keep the shared directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = getProcessNameByPid(this, android.os.Process.myPid())
            val packageName = CONTEXT.packageName
            // 不同进程目录区分
            if (packageName != processName) {
                WebView.setDataDirectorySuffix(processName)
            }
        }
    }

}
