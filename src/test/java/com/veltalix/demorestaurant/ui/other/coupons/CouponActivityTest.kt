/*
 * Robolectric tests of entering a coupon code in PromoCodeDialog on CouponActivity. activate
 * resets the profile as a logged-in client, opens the dialog from the screen and submits the code,
 * either with the button or with the keyboard's Done action. It then waits for the status text and
 * returns it. Each test compares that text with the answer expected for a known or an unknown
 * code.
 */
package com.veltalix.demorestaurant.ui.other.coupons

import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.StandIn
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.ui.dialog.promocode.PromoCodeDialog
import com.veltalix.demorestaurant.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Coupons: a logged-in client enters a code in the promo code dialog; the server accepts or refuses it. */
@RunWith(RobolectricTestRunner::class)
class CouponActivityTest {

    private fun activate(code: String, byDone: Boolean = false): String {
        StandIn.server
        val profiles = GlobalContext.get().get<ProfileRepository>()
        // The profile is reset and then given a phone, client id, city and authorized = true
        // before the screen starts, so the screen is built for a logged-in client.
        profiles.updateProfile(runBlocking { profiles.resetProfile(true) }.apply { phone = "79990000001"; clientId = "5001"; cityId = "1"; authorized = true })
        val screen = Robolectric.buildActivity(CouponActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.tv_enter_coupon).performClick()
        // Idling lets the dialog fragment be added; single() then fails if any other fragment is
        // present.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = (screen.supportFragmentManager.fragments.single() as PromoCodeDialog).dialog!!
        val field = dialog.findViewById<EditText>(R.id.ed_coupon)
        field.setText(code)
        // Done is sent through onEditorAction on the field itself, so the same code goes through
        // the keyboard path instead of the button.
        if (byDone) field.onEditorAction(EditorInfo.IME_ACTION_DONE) else dialog.findViewById<View>(R.id.btn_activate_bonus).performClick()
        val status = dialog.findViewById<TextView>(R.id.tv_status)
        // The answer arrives asynchronously; the status counts as arrived once its text is
        // non-empty.
        waitFor("the status") { !status.text.isNullOrEmpty() }
        return status.text.toString()
    }

    @Test
    fun `a code the server knows is activated`() = assertEquals("Успешно", activate("welcome100 "))

    @Test
    fun `an unknown code gets the server's not-found answer`() = assertEquals("Промокод не найден", activate("NOSUCHCODE"))

    @Test
    fun `the keyboard's Done activates the code as the button does`() = assertEquals("Успешно", activate("spring10", byDone = true))
}
