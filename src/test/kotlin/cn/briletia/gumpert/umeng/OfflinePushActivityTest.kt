package cn.briletia.gumpert.umeng

import android.content.Intent
import cn.net.telridor.martin.MartinAppInitializer
import cn.net.telridor.martin.awaitStarted
import cn.net.telridor.martin.startStandInServers
import cn.net.telridor.martin.ui.RedirectActivity
import cn.net.telridor.martin.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** J23 a tapped push: the vendor channel's activity hands the url to the app, which opens it through splash. */
@RunWith(RobolectricTestRunner::class)
class OfflinePushActivityTest {

    @Test
    fun pushUrlGoesThroughRedirectAndSplash() {
        startStandInServers()
        val app = RuntimeEnvironment.getApplication()
        // The agreement is marked signed before the push activity is built, as for a user who has
        // already consented.
        MartinAppInitializer.setPrivateAgreementSigned(app)
        val push = Robolectric.buildActivity(OfflinePushActivity::class.java,
            Intent(app, OfflinePushActivity::class.java).putExtra("push_target_url", "martin://message")).setup().get()
        // setup runs the whole create, start and resume cycle, and by its end the push activity is
        // already finishing.
        assertTrue(push.isFinishing)

        val redirect = awaitStarted(RedirectActivity::class.java)!!
        assertEquals("martin://message", redirect.getStringExtra(RedirectActivity.PUSH_TARGET_URL))
        // Robolectric records started activities without launching them, so the recorded intent is
        // fed into a newly built RedirectActivity. That activity's own start of the splash is
        // checked next.
        Robolectric.buildActivity(RedirectActivity::class.java, redirect).setup()
        assertEquals("martin://message", awaitStarted(SplashActivity::class.java)!!.getStringExtra(SplashActivity.EXTRA_REDIRECT_URL))
    }
}
