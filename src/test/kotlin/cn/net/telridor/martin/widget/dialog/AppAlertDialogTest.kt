/*
 * Shows the dialog from a Robolectric-built FragmentActivity under the tag "alert", recreates the
 * activity, then looks the fragment up again by that tag and checks the texts of its two
 * TextViews.
 */
package cn.net.telridor.martin.widget.dialog

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import cn.net.telridor.martin.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** AppAlertDialog keeps its title and content when its activity is recreated. */
@RunWith(RobolectricTestRunner::class)
class AppAlertDialogTest {

    @Test
    fun titleAndContentOutliveARecreation() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        AppAlertDialog.Builder().setTitle("提示").setContent("内容").show(controller.get().supportFragmentManager, "alert")
        // Runs queued main-looper tasks so that whatever show started is done before recreating.
        ShadowLooper.idleMainLooper()
        controller.recreate()
        ShadowLooper.idleMainLooper()
        // The cast throws if no fragment carries this tag after recreation.
        val view = (controller.get().supportFragmentManager.findFragmentByTag("alert") as AppAlertDialog).requireView()
        assertEquals("提示", view.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("内容", view.findViewById<TextView>(R.id.tv_content).text.toString())
    }
}
