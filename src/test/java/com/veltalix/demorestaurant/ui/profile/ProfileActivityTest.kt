/*
 * Covers the profile screen after signing in through SignIn: filling the required name, logging
 * out and deleting the account. Server settings on StandIn decide whether a profile must be filled
 * after login and whether the delete button shows, so each test sets them before signing in.
 * Results are read from the profile stored in ProfileRepository and from which activity starts
 * next.
 */
package com.veltalix.demorestaurant.ui.profile

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.StandIn
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.ui.dialog.confirmation.ConfirmationDialog
import com.veltalix.demorestaurant.ui.dialog.profile_edit.ProfileEditDialog
import com.veltalix.demorestaurant.ui.login.LoginActivity
import com.veltalix.demorestaurant.ui.login.SignIn
import com.veltalix.demorestaurant.await
import com.veltalix.demorestaurant.started
import com.veltalix.demorestaurant.ui.main.taxi.MainTaxiActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Fill the required profile after login, edit it, log out, delete it. */
@RunWith(RobolectricTestRunner::class)
class ProfileActivityTest {
    /**
     * Read again on each access, so it always reflects what the screen last saved.
     */
    private val profile get() = GlobalContext.get().get<ProfileRepository>().getProfile()

    private fun open(intent: Intent) = Robolectric.buildActivity(ProfileActivity::class.java, intent).setup().get()

    @Test
    fun `after login the required name is asked for, saved on the server, Back opens the home, the name shows on the next visit`() {
        // With filling required, sign-in leads to the profile screen instead of the home, which is
        // checked on the returned intent.
        StandIn.server.setSetting("REQUIRE_FILING_PROFILE", "1")
        val next = SignIn.signIn("79001112233")
        assertEquals(ProfileActivity::class.java.name, next.component!!.className)
        val screen = open(next)
        // The edit dialog is added after the screen starts, so the wait returns its Dialog once it
        // exists.
        val dialog = await("edit dialog") { screen.supportFragmentManager.fragments.filterIsInstance<ProfileEditDialog>().firstOrNull()?.dialog }
        // The dialog cannot be cancelled, so the required name cannot be skipped.
        assertFalse(screen.supportFragmentManager.fragments.filterIsInstance<ProfileEditDialog>().first().isCancelable)
        dialog.findViewById<EditText>(R.id.et_name).setText("Анна")
        dialog.findViewById<View>(R.id.btn_save_profile).performClick()
        // The dialog closes once the save has finished, and only then is the stored name read.
        await("saved") { dialog.takeIf { !it.isShowing } }
        assertEquals("Анна", profile.name)
        screen.onBackPressed()
        started(MainTaxiActivity::class.java) // Back after filling opens the home, as after the splash
        // A fresh screen opened with a plain intent must read the saved name back from the stored
        // profile.
        val again = open(Intent(RuntimeEnvironment.getApplication(), ProfileActivity::class.java))
        assertEquals("Анна", again.findViewById<TextView>(R.id.tv_name).text.toString())
    }

    @Test
    fun `logging out forgets the account and offers the login, deleting it asks first and leaves for the main screen`() {
        StandIn.server.setSetting("REQUIRE_FILING_PROFILE", "0")
        // Shows the delete button, which the second half of the test presses.
        StandIn.server.setSetting("SHOW_DELETE_PROFILE_BUTTON", "1")
        SignIn.signIn("79004445566")
        val screen = open(Intent(RuntimeEnvironment.getApplication(), ProfileActivity::class.java))
        screen.findViewById<View>(R.id.logout).performClick()
        // Logout starts the login screen and clears authorized in the stored profile.
        assertEquals(LoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertFalse(profile.authorized)

        // Signs in again, since logging out left the profile unauthorized.
        SignIn.signIn("79004445566")
        val again = open(Intent(RuntimeEnvironment.getApplication(), ProfileActivity::class.java))
        again.findViewById<View>(R.id.delete_profile).performClick()
        // Deleting asks first in a ConfirmationDialog, and its accept button is awaited until the
        // dialog's view exists.
        val confirm = await("confirmation") { again.supportFragmentManager.fragments.filterIsInstance<ConfirmationDialog>().firstOrNull()?.view?.findViewById<View>(R.id.btn_accept) }
        confirm.performClick()
        started(MainTaxiActivity::class.java) // deleted
        assertFalse(profile.authorized)
    }
}
