package cn.net.telridor.martin.ui

import android.content.Intent
import android.net.Uri
import cn.net.telridor.martin.awaitStarted
import cn.net.telridor.martin.model.beans.MainPageTabType
import cn.net.telridor.martin.ui.account.message.MessageActivity
import cn.net.telridor.martin.ui.main.MainActivity
import cn.net.telridor.martin.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** J22 links into the app: the manifest hands them to RedirectActivity, which routes them or goes through splash. */
@RunWith(RobolectricTestRunner::class)
class RedirectActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun open(intent: Intent): RedirectActivity {
        val resolved = app.packageManager.resolveActivity(intent, 0)
        assertEquals(RedirectActivity::class.java.name, resolved!!.activityInfo.name)
        return Robolectric.buildActivity(RedirectActivity::class.java, intent).setup().get()
    }

    @Test
    fun deepLinkAndAppLinkAreRoutedStraightAway() {
        val deepLink = open(Intent(Intent.ACTION_VIEW, Uri.parse("martin://message")))
        awaitStarted(MessageActivity::class.java)!!
        // Once it has started MessageActivity, the redirect activity finishes.
        assertTrue(deepLink.isFinishing)

        open(Intent(Intent.ACTION_VIEW, Uri.parse("https://app.localhost/open?url=" + Uri.encode("martin://mine"))))
        assertEquals(MainPageTabType.MINE, awaitStarted(MainActivity::class.java)!!.getSerializableExtra(MainActivity.EXTRA_JUMP_TO_TAB))
    }

    @Test
    fun needShowSplashGoesThroughSplashWithTheUrlAndNoLinkGoesToSplash() {
        open(Intent(Intent.ACTION_VIEW, Uri.parse("https://app.localhost/open?url=" + Uri.encode("martin://message")))
            .putExtra(RedirectActivity.NEED_SHOW_SPLASH, true))
        assertEquals("martin://message", awaitStarted(SplashActivity::class.java)!!.getStringExtra(SplashActivity.EXTRA_REDIRECT_URL))

        // An intent with no data, naming only the activity, is the no-link case.
        Robolectric.buildActivity(RedirectActivity::class.java, Intent(app, RedirectActivity::class.java)).setup()
        assertNull(awaitStarted(SplashActivity::class.java)!!.getStringExtra(SplashActivity.EXTRA_REDIRECT_URL))
    }
}
