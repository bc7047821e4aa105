package cn.briletia.gumpert.common.widgets

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import cn.briletia.gumpert.common.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WavingPointsTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /** Draws past the two silent frames that follow a start, into the wave. */
    private fun WavingPoints.drawFrames() {
        val canvas = Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888))
        repeat(3) { draw(canvas) }
    }

    @Test
    fun wavesStartInCodeAndAgainAfterAStop() {
        WavingPoints(app).apply {
            startAnim()
            assertTrue(isAnimating())
            stopAnim()
        }

        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.WPWaveTime, "20").build()
        val points = WavingPoints(app, attrs)
        points.startAnim()
        points.drawFrames()
        assertTrue(points.isAnimating())
        points.stopAnim()
        assertFalse(points.isAnimating())
        // well past the 20 ms wave that was stopped
        Thread.sleep(100)
        points.startAnim()
        points.drawFrames()
        assertTrue(points.isAnimating())
    }
}
