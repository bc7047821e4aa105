/*
 * Checks that CsjSetting.init, given the CSJ type and a test app id, reports success both to
 * initCallback and through isInitSuccess.
 */
package cn.briletia.core.manager

import android.os.Looper
import cn.briletia.core.config.AdProviderType
import com.bykv.vk.openvk.TTVfSdk
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CsjSettingTest {

    @After
    fun tearDown() {
        // initCallback is static, and clearing it keeps this test's callback from reaching later
        // tests.
        CsjSetting.initCallback = null
    }

    @Test
    fun initTellsTheCallerAndTheFlagOfItsSuccess() {
        var succeeded = false
        CsjSetting.initCallback = object : TTVfSdk.InitCallback {
            override fun success() { succeeded = true }
            override fun fail(code: Int, msg: String?) {}
        }
        CsjSetting.init(RuntimeEnvironment.getApplication(), AdProviderType.CSJ.value, "csj-test-app", "martin")
        // Drains the main looper so that a success delivered through it has run before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(succeeded)
        assertTrue(CsjSetting.isInitSuccess)
    }
}
