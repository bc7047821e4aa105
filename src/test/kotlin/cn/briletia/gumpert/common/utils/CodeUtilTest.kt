/*
 * Checks that CodeUtil.Encode wraps a cipher failure in a RuntimeException that names the cause.
 */
package cn.briletia.gumpert.common.utils

import android.app.Application
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CodeUtilTest {

    @Test
    fun encodeWithAKeyTheCipherRefusesReportsTheCipherError() {
        val key = CodeUtil.KEY
        // KEY is a global; the finally block restores it so other tests keep the working key.
        CodeUtil.KEY = "short"
        try {
            CodeUtil.Encode("停车")
            throw AssertionError("no error")
        } catch (e: RuntimeException) {
            // The message must contain the InvalidKeyException's name, as wrapped by CodeUtil.
            assertTrue(e.toString(), e.message!!.contains("InvalidKeyException"))
        } finally {
            CodeUtil.KEY = key
        }
    }
}
