package com.veltalix.demorestaurant

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

/**
 * Runs the main looper, moving its clock [stepMs] at a time (the app's delays and polls run on that clock),
 * until [value] gives non-null; the stand-in answers on other threads, so each round also sleeps a little.
 */
fun <T> await(what: String, stepMs: Long = 100, value: () -> T?): T {
    // A fixed 20 s of real time, separate from the looper clock moved below.
    val end = System.currentTimeMillis() + 20_000
    while (System.currentTimeMillis() < end) {
        // idleFor moves the looper clock, so work posted with a delay within stepMs runs now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
        value()?.let { return it }
        Thread.sleep(50)
    }
    throw AssertionError("timed out waiting for $what")
}

fun waitFor(what: String, stepMs: Long = 100, done: () -> Boolean) {
    // takeIf turns false into null, and await keeps waiting on null.
    await(what, stepMs) { true.takeIf { done() } }
}

/** The next screen the app starts of class [cls], as Android would start it (screens started before it are passed over). */
fun started(cls: Class<*>, stepMs: Long = 100): Intent = await("${cls.simpleName} starts", stepMs) {
    // Screens of other classes taken from the queue are lost, not put back.
    shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.takeIf { it.component?.className == cls.name }
}

/** Puts the device on a network with internet, as the screens that check for it expect. */
fun onInternet() {
    val net = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    // Replaces the capabilities of the active network, so NetworkState finds internet on its API
    // 23 and later path.
    shadowOf(net).setNetworkCapabilities(net.activeNetwork, ShadowNetworkCapabilities.newInstance()
        .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
}
