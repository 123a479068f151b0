package com.veltalix.demorestaurant

import android.provider.Settings
import com.veltalix.demorestaurant.standin.StandInServer
import org.robolectric.RuntimeEnvironment

/**
 * The stand-in platform API (port 8089) and geo server (port 443), started once per JVM (sandbox) and
 * stopped at exit. Each use also gives the test's device the ANDROID_ID that every real device has
 * (Robolectric leaves it unset) and that the app's request headers carry.
 */
object StandIn {
    /**
     * The server outlives single tests; only the device setting is repeated.
     */
    private val started: StandInServer by lazy {
        StandInServer.start(8089, 443).also { s -> Runtime.getRuntime().addShutdownHook(Thread { s.stop() }) }
    }

    val server: StandInServer
        get() {
            // Robolectric gives each test a new application, so the value is written on every
            // access, not once with the server.
            Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
            return started
        }
}
