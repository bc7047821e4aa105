package cn.net.telridor.martin

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.briletia.stub.NebulaeStubServer
import cn.briletia.stub.SatelLinkStubServer
import cn.net.telridor.martin.consts.Hosts
import cn.net.telridor.martin.stub.ApiStubServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.net.URI
import java.util.concurrent.TimeUnit

/**
 * Starts the app the way a device would, with Robolectric as the host: README's start command runs it
 * (`mvn -B test -Dtest=AppLauncher`). It starts the stand-in servers, boots MartinApplication, launches the manifest's launcher activity,
 * starts each activity the app asks for, lets the main looper run, and prints what is on screen, dialogs included.
 * Not a test: its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {

    @Test
    fun start() {
        ApiStubServer.start(URI(Hosts.host).port)
        SatelLinkStubServer.start(URI(cn.briletia.gumpert.advertisment.net.ConstantParam.TEST_HOST).port)
        NebulaeStubServer.start(URI(cn.briletia.core.base.net.ConstantParam.TEST_HOST).port)
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity: Activity = startActivity(launch)
        repeat(Integer.getInteger("launcher.seconds", 10) * 10) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(100)
            if (java.lang.Boolean.getBoolean("launcher.agree")) tapAgree()
            if (java.lang.Boolean.getBoolean("launcher.guide")) tapGuideEnd(activity)
            shadowOf(app).nextStartedActivity?.let { activity = startActivity(it) }
        }
        println("On screen: ${activity.javaClass.name}")
        printTexts(activity.window.decorView)
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach {
            println("Dialog: ${it.javaClass.name}")
            printTexts(it.window!!.decorView)
        }
    }

    private fun startActivity(intent: Intent): Activity {
        val component = intent.component ?: intent.resolveActivity(RuntimeEnvironment.getApplication().packageManager)
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(component.className) as Class<Activity>
        println("Starting ${cls.name}")
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** With -Dlauncher.agree=true it taps the agreement dialog's agree button, as a user would. */
    private fun tapAgree() {
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } ?: return
        dialog.findViewById<View>(R.id.tv_agree)?.let { println("Tapping ${(it as TextView).text}"); it.performClick() }
    }

    /** With -Dlauncher.guide=true it turns to the guide's last page and taps its button, as a user would. */
    private fun tapGuideEnd(activity: Activity) {
        val pager = activity.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.view_pager) ?: return
        if (activity.isFinishing) return
        pager.setCurrentItem(pager.adapter!!.itemCount - 1, false)
        ShadowLooper.idleMainLooper()
        activity.window.decorView.findViewById<View>(R.id.view_click_span)?.takeIf { it.isShown }?.let { println("Tapping the guide's last page"); it.performClick() }
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
