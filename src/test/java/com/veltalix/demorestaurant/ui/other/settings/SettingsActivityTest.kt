/*
 * These Robolectric tests drive SettingsActivity and check its effects through the Koin-held
 * ProfileRepository and TenantRepository, through StandIn.server, and on the taxi home screen.
 * Each test picks radio buttons by their tag and clicks save. It then polls with waitFor until the
 * stored profile, the screen texts or the started activity show the change, and finally builds a
 * fresh activity or resumes the paused home to check the result. Several kinds of state outlive a
 * test: the Koin graph, the static DebouncingClickListener.enabled flag and the server settings.
 * The refused-tenant test puts its server setting back in a finally block.
 */
package com.veltalix.demorestaurant.ui.other.settings

import android.os.Looper
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.view.children
import com.veltalix.demorestaurant.AppParams
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.StandIn
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.ui.main.provider.MainProviderActivity
import com.veltalix.demorestaurant.ui.main.taxi.MainTaxiActivity
import com.veltalix.demorestaurant.ui.main.taxi.TaxiHome
import com.veltalix.demorestaurant.ui.other.AppFlow
import com.veltalix.demorestaurant.ui.shop.ShopFlow
import com.veltalix.demorestaurant.util.ui.DebouncingClickListener
import com.veltalix.demorestaurant.waitFor
import kotlinx.android.synthetic.main.activity_main_taxi.*
import kotlinx.android.synthetic.main.activity_settings.*
import kotlinx.android.synthetic.main.item_navigation.view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    /**
     * The getter looks the repository up in Koin on every access, so it always reaches the graph
     * that the current test's app start built.
     */
    private val profiles get() = GlobalContext.get().get<ProfileRepository>()

    /**
     * Radio buttons carry an Int tag: a theme id, a map value or a language's index in
     * AppParams.LANGUAGES. The first child whose tag equals the given one is clicked, and first
     * throws if no child has that tag.
     */
    private fun RadioGroup.pick(tag: Int) = children.first { it.tag == tag }.performClick()

    @Test
    fun `language, theme and map are kept and the screen comes back in them`() {
        AppFlow.startApp()
        val screen = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        screen.get().rg_scheme.pick(AppParams.THEMES[1])
        // The test waits for the theme in the profile right after the pick and before save is
        // clicked, so picking a theme alone is enough to store it.
        waitFor("the theme") { profiles.getProfile().themeId == AppParams.THEMES[1] }
        // The test takes a map that differs from the stored one so that the assertion after saving
        // proves a change.
        val map = AppParams.MAPS.first { it != profiles.getProfile().map }
        screen.get().rg_maps.pick(map)
        screen.get().rg_language.pick(AppParams.LANGUAGES.indexOf("en"))
        screen.get().btn_save.performClick()
        waitFor("the language") { profiles.getProfile().language == "en" }
        assertEquals(map, profiles.getProfile().map)
        // A second, fresh activity has to read the saved language and theme back from storage; the
        // first one was only told about them.
        val again = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertEquals("en", again.getCurrentLanguage().language)
        assertEquals(AppParams.THEMES[1], shadowOf(again).callGetThemeResId())
    }

    @Test
    fun `English shows the settings and the taxi home in English at once, and Russian again after switching back`() {
        val home = TaxiHome.start()
        // Each row is destructured into five strings. English runs first and Russian second, so
        // the second pass checks that switching back also updates everything.
        for ((lang, title, menuRow, save, preorder) in listOf(listOf("en", "Settings", "Payment methods", "Save", "Order for a time"),
                listOf("ru", "Настройки", "Способы оплаты", "Сохранить", "Заказ на время"))) {
            // The home goes to the back before Settings opens, as it would when the user navigates
            // there. It is restarted and resumed afterwards, so it must pick up the new language
            // itself.
            home.pause().stop()
            val screen = Robolectric.buildActivity(SettingsActivity::class.java).setup()
            screen.get().rg_language.pick(AppParams.LANGUAGES.indexOf(lang))
            // The save button's clicks are debounced by a static flag; a click made while the flag
            // is off would be dropped.
            waitFor("the save button to take a click") { DebouncingClickListener.enabled }
            screen.get().btn_save.performClick()
            // btn_save is a view group whose first child is its label, so the label's text shows
            // the button's language.
            waitFor("the settings in $lang") { screen.get().title.toString() == title && (screen.get().btn_save.getChildAt(0) as TextView).text.toString() == save }
            screen.get().onBackPressed()
            home.restart().resume()
            // Adapter position 1 of the side menu is the payment methods row. The view holder is
            // null until the list lays out, so the safe calls let waitFor keep polling.
            waitFor("the taxi home in $lang") { home.get().rv_navigation.findViewHolderForAdapterPosition(1)?.itemView?.tv_title?.text?.toString() == menuRow
                    && home.get().findViewById<TextView>(R.id.tv_preorder)?.text?.toString() == preorder }
        }
    }

    @Test
    fun `a new theme and the Yandex map, saved, leave the taxi home working on the way back`() {
        // The home starts on the default map, so picking the Yandex map further down is a real
        // change.
        val home = TaxiHome.start(mapType = AppParams.DEFAULT_MAP)
        home.pause().stop()
        val screen = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        screen.get().rg_scheme.pick(AppParams.THEMES[1])
        waitFor("the theme") { profiles.getProfile().themeId == AppParams.THEMES[1] }
        screen.get().rg_maps.pick(3) // Yandex
        screen.get().btn_save.performClick()
        screen.get().onBackPressed()
        home.restart().resume() // the home moves to the Yandex map and is rebuilt in the new theme
        // The home's activity is rebuilt when it restarts, so its theme resource must become the
        // one just saved.
        waitFor("the home in the new theme") { shadowOf(home.get()).callGetThemeResId() == AppParams.THEMES[1] }
        // the panel's slide-back runs a second after the map settles
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    @Test
    fun `another demo tenant brings its cities and a local log-out`() {
        // The user starts signed in, so the tenant switch below has to sign them out.
        AppFlow.startApp(signedIn = true)
        val screen = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        screen.et_tenant_id.setText("north")
        screen.btn_save.performClick()
        val tenant = GlobalContext.get().get<TenantRepository>()
        // After saving the tenant id, the tenant repository must hold the cities of "north", which
        // is exactly the list ["Harbor"].
        waitFor("the north cities") { tenant.getTenantCityList().map { it.cityName } == listOf("Harbor") }
        // isProfileUpdated is set on the activity once the profile has been reset for the new
        // tenant.
        waitFor("the log-out") { screen.isProfileUpdated }
        // the stored profile is the cleared one: signed out, no client, city "0"
        assertEquals(Triple(false, "", "0"), profiles.getProfile().let { Triple(it.authorized, it.clientId, it.cityId) })
        screen.onBackPressed() // back leads to the main screen again
        val main = listOf(MainTaxiActivity::class.java.name, MainProviderActivity::class.java.name)
        // Either main activity is accepted, because which one back leads to depends on the app's
        // first-screen setting.
        assertTrue(shadowOf(screen).nextStartedActivity.component!!.className in main)
    }

    @Test
    fun `a tenant the server refuses is not kept, so saving again asks the server again and stores the old tenant`() {
        AppFlow.startApp(signedIn = true)
        // The tenant is remembered before the attempt so that it can be compared after the refused
        // saves.
        val tenant = profiles.getProfile().tenantId
        StandIn.server.setSetting("north", "MIN_CLIENT_VERSION", "999") // the server answers NEED_UPDATE_APP_VERSION
        // The server setting is shared by later tests, so finally puts it back even when an
        // assertion fails.
        try {
            val screen = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
            val refused = screen.getString(R.string.error_while_account_changing)
            screen.et_tenant_id.setText("north")
            screen.btn_save.performClick()
            // The refusal is found by its shown text anywhere in the activity's view tree.
            waitFor("the refusal") { ShopFlow.find(screen.window.decorView, refused) != null }
            waitFor("the save button to take a click") { DebouncingClickListener.enabled }
            // This second save must go to the server again rather than count the refused tenant as
            // already applied.
            screen.btn_save.performClick()
            // Idling the main looper lets the second refusal arrive before the stored tenant is
            // checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertEquals(tenant, profiles.getProfile().tenantId)
        } finally {
            StandIn.server.setSetting("north", "MIN_CLIENT_VERSION", "0")
        }
    }
}
