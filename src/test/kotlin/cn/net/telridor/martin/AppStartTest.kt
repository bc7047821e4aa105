package cn.net.telridor.martin

import android.widget.TextView
import cn.net.telridor.martin.ui.splash.SplashActivity
import cn.net.telridor.martin.ui.splash.dialog.UserAgreementDialog
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun firstStartAsksForConsentAndAgreeingStoresIt() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MartinApplication)
        assertFalse(MartinAppInitializer.isPrivateAgreementSigned(app))

        Robolectric.buildActivity(SplashActivity::class.java).setup()
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is UserAgreementDialog)
        assertTrue(dialog.isShowing)

        dialog.findViewById<TextView>(R.id.tv_agree).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(dialog.isShowing)
        assertTrue(MartinAppInitializer.isPrivateAgreementSigned(app))
    }
}
