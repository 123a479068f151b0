package com.veltalix.demorestaurant.ui.login

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.goodiebag.pinview.Pinview
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.StandIn
import com.veltalix.demorestaurant.await
import com.veltalix.demorestaurant.onInternet
import com.veltalix.demorestaurant.ui.login.code.LoginCodeFragment
import com.veltalix.demorestaurant.ui.splash.SplashActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The user's way in: the splash of a tenant that refuses unauthorised clients, the phone screen, the code screen. */
object SignIn {
    /** Returns the login screen and its phone screen's view. */
    fun phoneScreen(): Pair<LoginActivity, View> {
        // With unauthorised clients refused, the splash is expected to hand over to the login
        // rather than to a home.
        StandIn.server.setSetting("DISABLE_UNAUTHORIZED_CLIENT", "1")
        // The code screen checks for internet as a device on a network reports it.
        onInternet()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Each poll takes the next started intent; one without a component is dropped, so this
        // waits for an explicit activity start.
        val toLogin = await("login opened") { shadowOf(splash).nextStartedActivity?.takeIf { it.component != null } }
        val login = Robolectric.buildActivity(LoginActivity::class.java, toLogin).setup().get()
        // The phone and code screens live as children of this host fragment, not of the activity's
        // own fragment manager.
        val host = login.supportFragmentManager.findFragmentById(R.id.auth_host_fragment)!!
        // Right after start, the host's only child is the phone screen.
        return login to host.childFragmentManager.fragments[0].requireView()
    }

    /** Types [phone] and returns the login screen and its code screen's view. */
    fun codeScreen(phone: String): Pair<LoginActivity, View> {
        val (login, phoneView) = phoneScreen()
        val host = login.supportFragmentManager.findFragmentById(R.id.auth_host_fragment)!!
        phoneView.findViewById<EditText>(R.id.et_phone).setText(phone)
        phoneView.findViewById<View>(R.id.btn_continue).performClick()
        // The code screen replaces the phone screen as the host's first child; this waits until it
        // exists and has a view.
        return login to await("code screen") { (host.childFragmentManager.fragments.firstOrNull() as? LoginCodeFragment)?.view }
    }

    /** Types [value] as a user does (a tap on the first field, then each digit into the field in focus) and sends it. */
    fun enterCode(code: View, value: String) {
        val pin = code.findViewById<Pinview>(R.id.code_view)
        // A down and up on the first field gives it focus; without focus, findFocus below is null
        // and the check fails.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { pin.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 0f, 0f, 0)) }
        // Focus is read again for each digit, so each digit lands in whichever field holds focus
        // after the one before.
        value.forEach { checkNotNull(pin.findFocus() as? EditText) { "no code field takes the typing" }.setText(it.toString()) }
        code.findViewById<View>(R.id.btn_continue).performClick()
    }

    /** Signs [phone] in and returns the screen the login hands over to. */
    fun signIn(phone: String): Intent {
        val (login, code) = codeScreen(phone)
        enterCode(code, await("sms sent") { StandIn.server.lastSmsCode(phone) })
        // As with the splash, only a start with a component counts as the hand-over.
        return await("signed in") { shadowOf(login).nextStartedActivity?.takeIf { it.component != null } }
    }
}
