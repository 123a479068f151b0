package com.veltalix.demorestaurant.ui.shop

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.StandIn
import com.veltalix.demorestaurant.await
import com.veltalix.demorestaurant.started
import com.veltalix.demorestaurant.waitFor
import com.veltalix.demorestaurant.ui.shop.product.ProductDialogFragment
import com.veltalix.demorestaurant.ui.main.provider.MainProviderActivity
import com.veltalix.demorestaurant.ui.choose_city.ChooseCityActivity
import com.veltalix.demorestaurant.ui.other.settings.SettingsActivity
import com.veltalix.demorestaurant.ui.splash.SplashActivity
import com.veltalix.demorestaurant.util.ui.DebouncingClickListener
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Test steps shared by the shop tests: the app's start into the shop home, waiting, and the texts on screen. */
object ShopFlow {
    /** Whether [done] comes to hold while the app runs (see [waitFor]); callers say what was seen if not. */
    fun until(done: () -> Boolean): Boolean = try { waitFor("", done = done); true } catch (e: AssertionError) { false }

    /** The splash with the first-screen setting "shop", then the home it starts, once its content ([shown]) has loaded. */
    fun home(shown: String = "Pizza"): MainProviderActivity = start(shown).get()

    /** [home], as a controller that takes the home to the back and to the front again. */
    fun start(shown: String = "Pizza"): ActivityController<MainProviderActivity> {
        // the click debounce flag is static: Robolectric drops its pending re-enable between tests
        DebouncingClickListener.enabled = true
        StandIn.server.setSetting("DISABLE_UNAUTHORIZED_CLIENT", "0")
        StandIn.server.setSetting("FIRST_SCREEN", "shop")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var next: Intent? = null
        check(until { shadowOf(splash).nextStartedActivity?.also { next = it } != null }) { "the splash never moved on" }
        val controller = Robolectric.buildActivity(MainProviderActivity::class.java, next).setup()
        val home = controller.get()
        // Rows that arrive after the first ones are inserted above them, so the list is taken back to its top.
        check(until { home.findViewById<RecyclerView>(R.id.rv_content).scrollToPosition(0); shown in texts(home)
                && home.findViewById<TextView>(R.id.tv_address).text.isNotBlank()
                && home.presenter.tariff != null }) { "the home never showed $shown" }
        return controller
    }

    /** Chooses [city] as the user does (the home's side menu → Settings → the city row), then goes back to the home. */
    fun chooseCity(home: ActivityController<MainProviderActivity>, city: String) {
        val menu = home.get().findViewById<RecyclerView>(R.id.rv_navigation)
        menu.scrollToPosition(menu.adapter!!.itemCount - 1) // down to Settings
        await("Settings in the side menu") { menu.children.firstOrNull {
            it.findViewById<TextView>(R.id.tv_title).text.toString() == home.get().getString(R.string.menu_options_title) } }.performClick()
        home.pause().stop()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, started(SettingsActivity::class.java)).setup().get()
        settings.findViewById<View>(R.id.layout_city).performClick()
        val choose = open(ChooseCityActivity::class.java, shadowOf(settings).nextStartedActivity)
        val list = choose.findViewById<RecyclerView>(R.id.choose_city_rv)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the click debounce
        tap(list, city)
        settings.onBackPressed()
        home.restart().resume()
    }

    /** Opens a product of [provider] from the home as the home opens it, ticks [type] and [additive] (if any), sets [quantity] and adds it to the cart. */
    fun addToCart(home: MainProviderActivity, productId: String, sectionId: String, additive: String?, type: String? = null, quantity: Int = 1, provider: String = "1") {
        val dialog = ProductDialogFragment.createInstance(Bundle().apply {
            putString("product_id", productId); putString("provider_id", provider)
            putString("section_id", sectionId); putString("tariff_id", home.presenter.tariffId)
        }, object : ProductDialogFragment.OnProductUpdatedListener { override fun onUpdatedProduct(deleted: Boolean, count: Int) {} })
        dialog.show(home.supportFragmentManager, "product")
        val root = { dialog.dialog!!.window!!.decorView }
        check(until { root().findViewById<View>(R.id.bottom_content).isShown }) { "the product never showed: ${texts(root())}" }
        type?.let { t -> (find(root()) { it.startsWith("$t ") } ?: error("no type $t: ${texts(root())}")).performClick() }
        // An additive's checkbox reads "<name> + <price> <currency>".
        additive?.let { a -> (find(root()) { it.startsWith("$a + ") } ?: error("no additive $a: ${texts(root())}")).performClick() }
        repeat(quantity - 1) { root().findViewById<View>(R.id.btn_plus).performClick() }
        root().findViewById<View>(R.id.btn_add_to_cart).performClick()
    }

    fun <T : Activity> open(cls: Class<T>, intent: Intent): T = Robolectric.buildActivity(cls, intent).setup().get()

    fun texts(activity: Activity) = texts(activity.window.decorView)

    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Taps the view that takes the taps for the shown text [text] (the text or a row around it), once it shows. */
    fun tap(root: View, text: String) {
        var view: View = await("\"$text\" shown") { find(root, text) }
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
    }

    /** The shown view whose text is [text]. */
    fun find(view: View, text: String): View? = find(view) { it == text }

    /** The shown view whose text matches [test]. */
    fun find(view: View, test: (String) -> Boolean): View? = when {
        !view.isShown -> null
        view is TextView && test(view.text?.toString().orEmpty()) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), test) }
        else -> null
    }
}
