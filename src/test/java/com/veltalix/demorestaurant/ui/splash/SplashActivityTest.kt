package com.veltalix.demorestaurant.ui.splash

import android.content.Intent
import android.os.Looper
import com.veltalix.demorestaurant.StandIn
import com.veltalix.demorestaurant.ui.login.LoginActivity
import com.veltalix.demorestaurant.ui.main.provider.MainProviderActivity
import com.veltalix.demorestaurant.ui.main.taxi.MainTaxiActivity
import com.veltalix.demorestaurant.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The app's start: ClientApp with Koin, the splash loads cities and settings, then hands over once. */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    private fun nextScreen(disableUnauthorized: String, firstScreen: String): Intent {
        StandIn.server.setSetting("DISABLE_UNAUTHORIZED_CLIENT", disableUnauthorized)
        StandIn.server.setSetting("FIRST_SCREEN", firstScreen)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        Thread.sleep(3000) // the cities and the settings both arrive before the main thread runs on
        // Intents without a component are skipped, so only an explicit screen counts as the
        // hand-over.
        val next = await("the splash screen to move on") { shadowOf(splash).nextStartedActivity?.takeIf { it.component != null } }
        // One more second of looper time gives any late second start a chance to appear before the
        // check below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // generateSequence keeps taking started intents until nextStartedActivity gives null.
        assertEquals("screens started after the next one", listOf<Intent>(), generateSequence { shadowOf(splash).nextStartedActivity }.filter { it.component != null }.toList())
        return next
    }

    @Test
    fun `unauthorized clients are sent to login without a way back when the tenant refuses them`() {
        val next = nextScreen("1", "map")
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // The default is true, so the assertion also fails when the extra is missing.
        assertFalse(next.getBooleanExtra("arg_allow_back_action", true))
    }

    @Test
    fun `the first screen setting picks the shop or the taxi main screen`() {
        // Each call builds a fresh splash, with unauthorized clients allowed and only FIRST_SCREEN
        // changed.
        assertEquals(MainProviderActivity::class.java.name, nextScreen("0", "shop").component!!.className)
        assertEquals(MainTaxiActivity::class.java.name, nextScreen("0", "map").component!!.className)
    }
}
