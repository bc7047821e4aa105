/*
 * Sets up both the phone-state permission and a device id, yet expects __imei__ to be replaced by
 * an empty value, since the privacy agreement is never signed in this test.
 */
package cn.net.telridor.martin.utils

import android.Manifest
import android.content.Context
import android.telephony.TelephonyManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J13 page url macros: device identifiers stay empty until the privacy agreement is signed. */
@RunWith(RobolectricTestRunner::class)
class UrlParamReplaceHelperTest {

    @Test
    fun imeiIsEmptyBeforeTheAgreementIsSigned() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setDeviceId("860000000000001")
        // Only the macro's value changes; the rest of the url is kept as given.
        assertEquals("http://127.0.0.1:8089/page?imei=", UrlParamReplaceHelper.replaceParam("http://127.0.0.1:8089/page?imei=__imei__"))
    }
}
