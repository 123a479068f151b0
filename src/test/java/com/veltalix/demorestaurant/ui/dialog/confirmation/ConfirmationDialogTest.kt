/*
 * Follows ConfirmationDialog in a bare FragmentActivity from hidden to shown. It checks the title
 * and the hidden progress, taps accept to reach the listener's onAccept, then switches the dialog
 * into its progress state. show and isNotShowing come from the project's util helpers. The main
 * looper must be idled between show and the view checks so that the fragment's view exists.
 */
package com.veltalix.demorestaurant.ui.dialog.confirmation

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.util.isNotShowing
import com.veltalix.demorestaurant.util.show
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConfirmationDialogTest {

    @Test
    fun asksThenWaitsWhileTheAnswerIsSent() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var accepted = false
        val dialog = ConfirmationDialog("Очистить корзину?", object : ConfirmationDialog.ConfirmActionListener {
            override fun onAccept() { accepted = true }
            override fun onReject() {}
        })
        // The same object reads true here and false after show, so isNotShowing follows the shown
        // state rather than construction.
        assertTrue(dialog.isNotShowing())
        dialog.show(activity.supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isNotShowing())

        // requireView throws if no view has been created yet, so this line also depends on the
        // idle above.
        val root = dialog.requireView()
        assertEquals("Очистить корзину?", ViewCompat.requireViewById<TextView>(root, R.id.tv_title).text.toString())
        assertEquals(View.GONE, ViewCompat.requireViewById<View>(root, R.id.progress).visibility)
        // Only onAccept sets the flag and onReject does nothing, so a tap that reached the wrong
        // callback would leave accepted false.
        ViewCompat.requireViewById<Button>(root, R.id.btn_accept).performClick()
        assertTrue(accepted)

        // showProgress is called directly on the already-created view; the two checks expect the
        // progress visible and the whole button row gone.
        dialog.showProgress(true)
        assertEquals(View.VISIBLE, ViewCompat.requireViewById<View>(root, R.id.progress).visibility)
        assertEquals(View.GONE, ViewCompat.requireViewById<View>(root, R.id.button_container).visibility)
    }
}
