/*
 * Checks that bitmapToBase64 returns Base64 text that decodes to a reduced copy of the bitmap.
 */
package cn.net.telridor.martin.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** AppUtils.bitmapToBase64 sends a thumbnail of the picture. */
@RunWith(RobolectricTestRunner::class)
class AppUtilsTest {

    @Test
    fun bitmapToBase64EncodesAThumbnail() {
        val bytes = Base64.decode(AppUtils.bitmapToBase64(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)), Base64.DEFAULT)
        val thumbnail = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        // 400 by 200 comes back as 100 by 50: each side is divided by four and the 2:1 shape is
        // kept.
        assertEquals(100, thumbnail.width)
        assertEquals(50, thumbnail.height)
    }
}
