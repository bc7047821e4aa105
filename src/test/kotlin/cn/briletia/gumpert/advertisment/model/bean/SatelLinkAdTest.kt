/*
 * Writes a clicked SatelLinkAd with Java object streams and reads it back under Robolectric, which
 * provides android.graphics.Point. The test checks which fields survive the round trip.
 */
package cn.briletia.gumpert.advertisment.model.bean

import android.app.Application
import android.graphics.Point
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SatelLinkAdTest {

    @Test
    fun clickedAdIsSerializedAndReadBack() {
        val ad = SatelLinkAd(bid_id = "sl-pic-1", isClicked = true).apply { setPoint(Point(10, 20), Point(11, 21)) }
        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).writeObject(ad) }.toByteArray()
        val read = ObjectInputStream(ByteArrayInputStream(bytes)).readObject() as SatelLinkAd
        // bid_id and isClicked come back unchanged, but both points come back as (-999, -999), so
        // the set points are not carried through serialization.
        assertEquals(ad.copy(downPoint = Point(-999, -999), upPoint = Point(-999, -999)), read)
        // setPoint still works on the object that was read back; its second argument becomes
        // upPoint.
        read.setPoint(Point(1, 2), Point(3, 4))
        assertEquals(Point(3, 4), read.upPoint)
    }
}
