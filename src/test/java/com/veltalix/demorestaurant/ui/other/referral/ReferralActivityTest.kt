/*
 * Checks the referral screen for a signed-in client in city 1. The code field fills with the
 * client's code, the programme's text shows as plain text, and the invite button shares a message
 * with the Android store link through a chooser. The profile is reset and written directly instead
 * of going through the splash. The screen's presenter supplies the download links.
 */
package com.veltalix.demorestaurant.ui.other.referral

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.StandIn
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Referral: the city's programme is activated, its code shown, and the invitation shared with the download links. */
@RunWith(RobolectricTestRunner::class)
class ReferralActivityTest {

    @Test
    fun `the city's referral programme gives a code that is shared with the download links`() {
        // Only reads StandIn.server, so whatever its first access sets up is in place before the
        // repository and the screen use it.
        StandIn.server
        val profiles = GlobalContext.get().get<ProfileRepository>()
        // resetProfile is a suspend call, hence runBlocking. The fresh profile then gets client
        // 5001's phone, id and city and is marked authorized before the screen opens.
        profiles.updateProfile(runBlocking { profiles.resetProfile(true) }.apply { phone = "79990000001"; clientId = "5001"; cityId = "1"; authorized = true })
        val screen = Robolectric.buildActivity(ReferralActivity::class.java).setup().get()
        val code = screen.findViewById<EditText>(R.id.ed_promo)
        // The code and the links are awaited together because they load separately and the shared
        // message includes the links.
        waitFor("the code and the links") { !code.text.isNullOrEmpty() && screen.presenter.downloadLinks.isNotEmpty() }
        // The expected code is "REF" followed by the client id, 5001.
        assertEquals("REF5001", code.text.toString())
        // the programme's text is shown as it is: plain text, no markup
        assertEquals("Share your code: you and your friend get 100 bonus points.", screen.findViewById<TextView>(R.id.tv_text).text.toString())
        screen.findViewById<View>(R.id.btn_invite).performClick()
        val chooser = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The shared message sits in the intent wrapped by the chooser's EXTRA_INTENT, not on the
        // chooser itself.
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.startsWith("Enter a friend's code") && text.contains("Android: https://play.google.com/store/apps/details?id=com.veltalix.demorestaurant"))
    }
}
