package com.veltalix.demorestaurant.ui.tracking

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.veltalix.demorestaurant.StandIn
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.ui.splash.SplashActivity
import com.veltalix.demorestaurant.waitFor
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The tracking screens poll the server every few seconds of the looper's clock: waits on them move it 1 s a step. */
const val POLL_STEP = 1000L

/** Starts the app from its splash (profile, cities, settings from the stand-in); the map then finds the user in city 1. */
fun startApp() {
    StandIn.server.setOrderStepMillis(60_000)
    val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    waitFor("the splash hands over", POLL_STEP) { shadowOf(splash).nextStartedActivity != null }
    val profiles = GlobalContext.get().get<ProfileRepository>()
    profiles.setProfileCityData(profiles.getProfile().id, "1", "RUB")
}

/** A POST to the stand-in (as another device or the server side would do it); returns its result. */
fun standIn(method: String, vararg fields: Pair<String, String>): JSONObject {
    StandIn.server
    val body = FormBody.Builder().apply { fields.forEach { add(it.first, it.second) } }.build()
    val answer = OkHttpClient().newCall(Request.Builder().url("https://api.platform.example:8089/$method").post(body).build()).execute()
    return JSONObject(answer.body!!.string())
}

/** Places a taxi order at the stand-in (tariff 1, or 2 with an offered price) and returns its id. */
fun placeOrder(offered: String = "", pay: String = "CASH"): String = standIn("create_order", "pay_type" to pay, "pan" to "4111", "tariff_id" to (if (offered.isEmpty()) "1" else "2"),
    "city_id" to "1", "client_phone" to "79001234567", "client_offered_price" to offered,
    "address" to """[{"city_id":"1","street":"Tverskaya","house":"1","lat":"55.757","lon":"37.613"},{"city_id":"1","street":"Arbat","house":"10","lat":"55.751","lon":"37.59"}]""")
    .getJSONObject("result").getString("order_id")

/** Lets the stand-in move the order on until it reaches [status]. */
fun moveOrder(id: String, status: String) {
    StandIn.server.setOrderStepMillis(0)
    while (StandIn.server.orderRecord(id)!!["status"] != status) standIn("get_order_info", "order_id" to id)
    StandIn.server.setOrderStepMillis(60_000)
}

fun trackingIntent(id: String, type: String = "TAXI"): Intent =
    Intent(RuntimeEnvironment.getApplication(), TrackingActivity::class.java).putExtra("id", id).putExtra("type", type).putExtra("number", id)

/** The app started, then the tracking screen of order [id] once its controls are shown. */
fun openTracking(id: String, type: String = "TAXI"): TrackingActivity {
    startApp()
    val screen = Robolectric.buildActivity(TrackingActivity::class.java, trackingIntent(id, type)).setup().get()
    waitFor("the order's controls", POLL_STEP) { screen.bottomControls?.visibility == View.VISIBLE }
    return screen
}

/** The shown dialog of type [T] on [screen]. */
inline fun <reified T : DialogFragment> dialogOf(screen: FragmentActivity, stepMs: Long = POLL_STEP): Dialog {
    var found: T? = null
    waitFor(T::class.java.simpleName, stepMs) { found = screen.supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull(); found?.dialog != null }
    return found!!.dialog!!
}

/** The texts shown in a view tree (the screen, or a dialog's). */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

fun Activity.shows(text: String) = texts(window.decorView).any { it.contains(text) }
