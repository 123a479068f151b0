package com.veltalix.demorestaurant.ui.other

import com.veltalix.demorestaurant.util.ui.DebouncingClickListener
import com.veltalix.demorestaurant.StandIn
import com.veltalix.demorestaurant.onInternet
import com.veltalix.demorestaurant.waitFor
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.ui.splash.SplashActivity
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The app as a user reaches the side-menu screens: splash done (profile, cities, settings stored). */
object AppFlow {
    /**
     * Runs the splash until it hands off, so the profile, cities and settings it stores are in
     * place. With signedIn the profile is also marked authorized as client 5001. Call it before
     * building any screen.
     */
    fun startApp(signedIn: Boolean = false) {
        // the click debounce flag is static: Robolectric drops its pending re-enable between tests
        DebouncingClickListener.enabled = true
        // Set before the splash is built, so the splash's requests already see this value.
        StandIn.server.setSetting("DISABLE_UNAUTHORIZED_CLIENT", "0")
        // a device on the internet, as the screens that check it expect
        onInternet()
        // The splash moves on asynchronously, so the test polls until it has started its next
        // activity.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor("the splash to move on") { shadowOf(splash).nextStartedActivity != null }
        // in the demo tenant's first city, as the main screen leaves it; signed in as its seeded client
        val profiles = GlobalContext.get().get<ProfileRepository>()
        // Written only after the splash has moved on, so these values go over what the splash
        // stored.
        profiles.updateProfile(profiles.getProfile().apply {
            cityId = "1"
            if (signedIn) { clientId = "5001"; phone = "79990000001"; authorized = true }
        })
    }
}
