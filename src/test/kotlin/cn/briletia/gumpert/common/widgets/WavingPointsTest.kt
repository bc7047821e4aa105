package cn.briletia.gumpert.common.widgets

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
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

        // from a layout that sets none of its attributes: a wave of 1000 ms
        val points = WavingPoints(app, Robolectric.buildAttributeSet().build())
        points.startAnim()
        points.drawFrames()
        assertTrue(points.isAnimating())
        points.stopAnim()
        assertFalse(points.isAnimating())
        // past the end of the wave that was stopped
        Thread.sleep(1100)
        points.startAnim()
        points.drawFrames()
        assertTrue(points.isAnimating())
    }
}
