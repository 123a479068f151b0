package com.veltalix.demorestaurant.ui.main.taxi

import android.widget.TextView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.ui.dialog.autocomplete.AutocompleteDialog
import com.veltalix.demorestaurant.ui.dialog.autocomplete.pickAddress
import com.veltalix.demorestaurant.ui.main.taxi.fragments.MainFragment
import com.veltalix.demorestaurant.StandIn
import com.veltalix.demorestaurant.await
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.ui.splash.SplashActivity
import com.veltalix.demorestaurant.util.ui.DebouncingClickListener
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The taxi home as a signed-in user reaches it: the splash loads cities, settings and tariffs, then hands over. */
object TaxiHome {
    /**
     * mapType goes onto the profile's map field before the home is built.
     */
    fun open(mapType: Int = 3): MainTaxiActivity = start(mapType).get()

    /** [open], as a controller that takes the home to the back and to the front again. */
    fun start(mapType: Int = 3): ActivityController<MainTaxiActivity> {
        // the click debounce flag is static: Robolectric drops its pending re-enable between tests
        DebouncingClickListener.enabled = true
        // These settings take a client that is not signed in, with a map first screen and no
        // required profile form, through the splash to a home.
        StandIn.server.setSetting("DISABLE_UNAUTHORIZED_CLIENT", "0")
        StandIn.server.setSetting("FIRST_SCREEN", "map")
        StandIn.server.setSetting("REQUIRE_FILING_PROFILE", "0")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = await("the splash to hand over") { shadowOf(splash).nextStartedActivity?.takeIf { it.component != null } }
        // Written after the splash hands over and before the home is built, so the home reads a
        // signed-in profile.
        GlobalContext.get().get<ProfileRepository>().let { repo ->
            repo.updateProfile(repo.getProfile().apply { authorized = true; phone = "79001234567"; name = "Ivan"; map = mapType })
        }
        return Robolectric.buildActivity(MainTaxiActivity::class.java, next).setup()
    }

    /** Types [query] into the destination search (the "add address" line) and picks the first match. */
    fun chooseDestination(main: MainFragment, query: String) {
        // The pickup from the map must be filled before the destination row is used.
        await("the pickup") { main.requireView().findViewById<TextView>(R.id.tv_search_address).text.takeIf { it.isNotBlank() } }
        main.requireView().findViewById<TextView>(R.id.tv_add_address).performClick()
        val dialog = await("the address search") { main.childFragmentManager.fragments.filterIsInstance<AutocompleteDialog>().firstOrNull() }
        // The search is the fragment's dialog, not a view of the home.
        pickAddress(dialog.dialog!!, query)
    }
}
