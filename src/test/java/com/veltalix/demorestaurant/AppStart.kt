package com.veltalix.demorestaurant

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app as Android would (not a test: run it by name, `-Dtest=AppStart`): the stand-in
 * server, the manifest's application, its launcher activity and every activity it starts in turn,
 * and every service of its own package it starts (e.g. RegistrationIntentService; its FCM push token
 * needs Google Play services, which the host lacks, so none comes), until the screen settles; then
 * prints the screen reached and its visible texts.
 * Options: -Dstart.first-screen=map|shop, -Dstart.disable-unauthorized=on|off.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val server = StandIn.server
        // Set before launching, so they are in place from the app's first request.
        System.getProperty("start.first-screen")?.let { server.setSetting("FIRST_SCREEN", it) }
        System.getProperty("start.disable-unauthorized")?.let {
            server.setSetting("DISABLE_UNAUTHORIZED_CLIENT", if (it == "on") "1" else "0")
        }
        val app = RuntimeEnvironment.getApplication()
        // The manifest's launcher intent, so the same activity starts as from the home screen; the
        // !! fails the run if there is none.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // 30 s unless -Dstart.timeout.ms says otherwise.
        val screen = settle(launch(launcher), System.getProperty("start.timeout.ms", "30000").toLong())
        println("Screen: ${screen.javaClass.name}")
        texts(screen.window.decorView).forEach { println("  $it") }
    }

    private fun launch(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
            .setup().get()

    /** Runs a service the app started: created and given the start, as Android runs a started service. */
    private fun runService(intent: Intent) {
        Robolectric.buildService(Class.forName(intent.component!!.className).asSubclass(Service::class.java), intent)
            .create().startCommand(0, 1)
        println("Service: ${intent.component!!.className}")
    }

    /**
     * Runs the main looper until no activity starts for 2 s; each started activity is launched in turn,
     * each started service of the app's package is run.
     */
    private fun settle(first: Activity, timeoutMs: Long): Activity {
        var current = first
        val end = System.currentTimeMillis() + timeoutMs
        var lastChange = System.currentTimeMillis()
        // Stops at the timeout or after 2 s with no new screen, whichever comes first.
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - lastChange < 2000) {
            shadowOf(Looper.getMainLooper()).idle()
            // Drains every queued service start; services of other packages are dropped unrun.
            generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }
                .filter { it.component?.packageName == current.packageName }.forEach { runService(it) }
            // Starts from the application and from the current activity sit in separate queues, so
            // both are checked.
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
                ?: shadowOf(current).nextStartedActivity
            // Only the app's own screens are launched; intents for other apps are ignored.
            if (next?.component != null && next.component!!.packageName == current.packageName) {
                current = launch(next)
                lastChange = System.currentTimeMillis()
            }
            // Gives the server threads time to answer before the next round.
            Thread.sleep(50)
        }
        return current
    }

    private fun texts(view: View): List<String> = when {
        // Hidden views and all their children are left out.
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
