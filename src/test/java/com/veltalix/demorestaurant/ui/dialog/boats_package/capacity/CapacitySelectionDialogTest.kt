/*
 * Shows CapacitySelectionDialog from a plain AppCompatActivity with a start value of 2 and checks
 * that it opens as a BottomSheetDialog. It then checks that repeated minus taps stop at 1 and that
 * saving passes the counted value to the listener.
 */
package com.veltalix.demorestaurant.ui.dialog.boats_package.capacity

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.util.show
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CapacitySelectionDialogTest {

    @Test
    fun bottomSheetCountsCapacityFromOneUp() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set on the activity before setup() creates it, so the sheet's views inflate
        // under AppTheme1.
        controller.get().setTheme(R.style.AppTheme1)
        val activity = controller.setup().get()
        var selected = 0
        val dialog = CapacitySelectionDialog(2, object : CapacitySelectionDialog.CapacitySelectionListener {
            override fun onCapacitySelected(capacity: Int) { selected = capacity }
        })
        dialog.show(activity.supportFragmentManager)
        // show queues a fragment transaction; idling the main looper runs it, so dialog is
        // attached by the check below.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dialog.dialog is BottomSheetDialog)

        val sheet = dialog.requireDialog()
        // Three minus taps from 2 would reach -1 if nothing stopped them; the label reading "1"
        // shows the count stops at one.
        repeat(3) { sheet.findViewById<View>(R.id.btn_minus).performClick() }
        assertEquals("1", sheet.findViewById<TextView>(R.id.tv_capacity).text.toString())
        // One plus tap takes the count from 1 to 2, and the save button hands that 2 to
        // onCapacitySelected, which stores it in selected.
        sheet.findViewById<View>(R.id.btn_plus).performClick()
        sheet.findViewById<View>(R.id.cv_save_capacity).performClick()
        assertEquals(2, selected)
    }
}
