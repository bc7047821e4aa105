/*
 * Tests DialogListUtils ordering and two dialog classes under Robolectric. setUp sets
 * BaseApplication.CONTEXT and builds a fresh Activity, and tearDown clears the shared dialog list
 * so no test sees another's dialogs.
 */
package cn.briletia.gumpert.common.utils.dialog

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import cn.briletia.gumpert.common.R
import cn.briletia.gumpert.common.base.BaseApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DialogUtilsTest {

    private lateinit var activity: Activity

    @Before
    fun setUp() {
        BaseApplication.CONTEXT = RuntimeEnvironment.getApplication()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() = DialogListUtils.clear()

    @Test
    fun dialogOfALowerLevelAddedWhileTheHeadShowsComesNext() {
        val first = Dialog(activity)
        val added = Dialog(activity)
        // The first dialog has level 2, and the one added later has level 1.
        DialogListUtils.addDialog(DialogBean(first, 2))
        // showNext shows the head of the list, here first.
        DialogListUtils.showNext()
        // This dialog is added while first is showing and must not show yet.
        DialogListUtils.addDialog(DialogBean(added, 1))
        // Dismissing the head should show the next dialog, here added, after the looper runs.
        first.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(first.isShowing)
        assertTrue(added.isShowing)
        // The dismissed dialog has left the list, and only added remains.
        assertEquals(listOf(added), DialogListUtils.mDialogList.map { it.dialog })
    }

    @Test
    fun alertDialogShowsACancelButtonAndCapsAPictureThatScalesTallToItsWidth() {
        val picture = ImageView(activity).apply {
            adjustViewBounds = true
            setImageBitmap(Bitmap.createBitmap(10, 50, Bitmap.Config.ARGB_8888))
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        // The picture matches the parent's width and, with adjustViewBounds, takes a height five
        // times that width from its 10 by 50 bitmap.
        val dialog = AlertDialogWithGrayTitle.Builder(activity).setView(picture).create()
        dialog.show()
        assertEquals("取消", dialog.findViewById<Button>(R.id.dl_button_negative).text.toString())
        // The dialog's window height is capped at dialogMaxHeight rather than growing with the
        // picture.
        assertEquals(BaseDialogWithGrayTitle.dialogMaxHeight, dialog.window!!.attributes.height)
    }

    @Test
    fun closeButtonHiddenBeforeTheFirstShowStaysHidden() {
        // An anonymous BaseDialog that only supplies a layout containing the close button.
        val dialog = object : BaseDialog(activity) {
            override fun getLayout() = R.layout.dialog_alert_with_gray_title
        }
        // The close button is hidden before the first show, and the assertion checks that show
        // does not make it visible again.
        dialog.hideCloseBtn()
        dialog.show()
        assertEquals(View.GONE, dialog.findViewById<ImageButton>(R.id.close).visibility)
    }
}
