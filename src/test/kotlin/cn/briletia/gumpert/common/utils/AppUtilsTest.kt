/*
 * Checks that AppUtils.decodeBitmapToThumbnail returns a scaled-down thumbnail for a large bitmap.
 */
package cn.briletia.gumpert.common.utils

import android.app.Application
import android.graphics.Bitmap
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppUtilsTest {

    @Test
    fun thumbnailOfALargeImageIsScaledDown() {
        val image = Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888)
        val thumbnail = AppUtils.decodeBitmapToThumbnail(image, true)!!
        // A 1000 by 800 image must come back at least 1 and at most 200 pixels wide.
        assertTrue("${thumbnail.width}", thumbnail.width in 1..200)
    }
}
