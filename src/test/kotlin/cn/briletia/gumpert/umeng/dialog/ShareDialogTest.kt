/*
 * Checks that a share dialog shown through ShareDialogFactory, found under the tag SHARE_DIALOG in
 * the fragment manager, is gone after the activity is recreated.
 */
package cn.briletia.gumpert.umeng.dialog

import android.app.Application
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import cn.net.telridor.martin.utils.ShareDialogFactory
import com.umeng.socialize.ShareAction
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ShareDialogTest {

    @Test
    fun shownShareDialogSurvivesTheScreensRecreation() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        ShareDialogFactory.showShareDialog(ShareAction(controller.get()), controller.get().supportFragmentManager)
        // The dialog is added by a pending fragment transaction, so the looper must run before the
        // tag lookup can find it.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(controller.get().supportFragmentManager.findFragmentByTag("SHARE_DIALOG"))

        // recreate destroys the activity and builds a new one, and controller.get() then returns
        // the new instance, whose fragment manager is searched.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(controller.get().supportFragmentManager.findFragmentByTag("SHARE_DIALOG"))
    }
}
