/*
 * Covers the login: a rejected and then an accepted SMS code, Back on the home opened after login,
 * the links in the policy line, and the SMS broadcast receiver. The first three tests go through
 * the SignIn helpers, which walk from the splash through the phone screen to the code screen. The
 * code tests set REQUIRE_FILING_PROFILE to 0 and FIRST_SCREEN to map on StandIn.server first, and
 * they expect MainTaxiActivity after login. Sign-in state is read from the ProfileRepository that
 * Koin provides.
 */
package com.veltalix.demorestaurant.ui.login

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.StandIn
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.services.broadcast.SmsBroadcastReceiver
import com.veltalix.demorestaurant.await
import com.veltalix.demorestaurant.ui.login.code.LoginCodeFragment
import com.veltalix.demorestaurant.started
import com.veltalix.demorestaurant.ui.main.taxi.MainTaxiActivity
import com.veltalix.demorestaurant.ui.other.browse.BrowseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Log in by phone and SMS code. */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Test
    fun `a wrong code keeps the user on the code screen, the code the server sent typed over it signs in`() {
        StandIn.server.setSetting("REQUIRE_FILING_PROFILE", "0")
        StandIn.server.setSetting("FIRST_SCREEN", "map")
        val (login, code) = SignIn.codeScreen("79001234567")
        // await retries until StandIn.server has recorded a code for this phone, and returns it.
        val sms = await("sms sent") { StandIn.server.lastSmsCode("79001234567") }
        // The wrong code is built to differ from the one sent: 000000, or 111111 if the server
        // happened to send 000000.
        SignIn.enterCode(code, if (sms == "000000") "111111" else "000000")
        val button = code.findViewById<View>(R.id.btn_continue)
        // The continue button being visible and enabled again marks that the wrong code has been
        // answered; the checks below wait for that.
        await("wrong code answered") { button.takeIf { it.visibility == View.VISIBLE && it.isEnabled } }
        val host = login.supportFragmentManager.findFragmentById(R.id.auth_host_fragment)!!
        // The auth host's first child is still the code screen and the profile is still not
        // authorised, so the wrong code changed nothing.
        assertTrue(host.childFragmentManager.fragments[0] is LoginCodeFragment)
        assertFalse(GlobalContext.get().get<ProfileRepository>().getProfile().authorized)

        // The same code view is reused: enterCode taps its first field again and types each digit
        // of the real code.
        SignIn.enterCode(code, sms)
        // Each nextStartedActivity call removes one intent, so await discards queued intents with
        // no component until one names an activity; that one must be MainTaxiActivity.
        assertEquals(MainTaxiActivity::class.java.name, await("signed in") { shadowOf(login).nextStartedActivity?.takeIf { it.component != null } }.component!!.className)
        assertTrue(GlobalContext.get().get<ProfileRepository>().getProfile().authorized)
    }

    @Test
    fun `after signing in from the splash's login, Back on the home leaves the app`() {
        StandIn.server.setSetting("REQUIRE_FILING_PROFILE", "0")
        StandIn.server.setSetting("FIRST_SCREEN", "map")
        val (login, code) = SignIn.codeScreen("79001234567")
        SignIn.enterCode(code, await("sms sent") { StandIn.server.lastSmsCode("79001234567") })
        // MainTaxiActivity is built from the intent the login started, taken the same way as in
        // the first test.
        val home = Robolectric.buildActivity(MainTaxiActivity::class.java, await("signed in") { shadowOf(login).nextStartedActivity?.takeIf { it.component != null } }).setup().get()
        home.onBackPressed()
        // Both activities must be finishing: Back finishes the home, and the login must already be
        // finishing, so Back leaves the app instead of returning to it.
        assertTrue(home.isFinishing)
        assertTrue("the login stays under the home", login.isFinishing)
    }

    @Test
    fun `the line under the phone links to the terms and the privacy pages`() {
        val policy = SignIn.phoneScreen().second.findViewById<TextView>(R.id.tv_policy)
        // getSpans over the whole text returns every ClickableSpan in the line; each is clicked in
        // turn, and map keeps the page body each one loads.
        val pages = (policy.text as Spanned).getSpans(0, policy.text.length, ClickableSpan::class.java).map { link ->
            link.onClick(policy)
            // Each link is expected to start BrowseActivity; a fresh one is built from
            // started(BrowseActivity) for every span.
            val page = Robolectric.buildActivity(BrowseActivity::class.java, started(BrowseActivity::class.java)).setup().get()
            // The WebView's shadow records the last loadDataWithBaseURL call; await retries until
            // its data is set.
            await("the ${page.title} page") { shadowOf(page.findViewById<WebView>(R.id.webview)).lastLoadDataWithBaseURL?.data }
        }
        // The pages are compared by the text between the first <h1> and </h1>: the offer agreement
        // first, then the privacy policy.
        assertEquals(listOf("Offer agreement", "Privacy policy"), pages.map { it.substringAfter("<h1>").substringBefore("</h1>") })
    }

    @Test
    fun `a retrieved SMS is passed on to the login screen as its six-digit code`() {
        val app = RuntimeEnvironment.getApplication()
        // onReceive is called directly with a success status and a message text; no SMS is sent or
        // retrieved.
        SmsBroadcastReceiver().onReceive(app, Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
            .putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
            .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Код для входа: 482913"))
        // The receiver's output is the last broadcast recorded on the application's shadow: action
        // auth_broadcast_sms_code, with the six digits 482913 from the message in its sms_code
        // extra.
        val sent = shadowOf(app).broadcastIntents.last()
        assertEquals("auth_broadcast_sms_code", sent.action)
        assertEquals("482913", sent.getStringExtra("sms_code"))
    }
}
