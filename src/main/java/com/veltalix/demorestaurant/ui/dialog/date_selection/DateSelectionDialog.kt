/*
 * Shows a bottom sheet with two wheel pickers over the same sixteen day labels, one for the range
 * start and one for the range end. The picked indices live in selectedStart and selectedEnd and
 * survive recreation through the saved-state bundle. On save they become day start and end times
 * that go to a listener. The presenter only pushes a Profile in through showProfile.
 */
package com.veltalix.demorestaurant.ui.dialog.date_selection

import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.ui.base.BottomSheetStyledMvpDialog
import com.veltalix.demorestaurant.util.DateUtils
import com.veltalix.demorestaurant.util.ui.UiUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.android.synthetic.main.dialog_date_selection.view.*
import moxy.ktx.moxyPresenter
import org.koin.android.ext.android.get

class DateSelectionDialog(): BottomSheetStyledMvpDialog(), DateSelectionView {
    /**
     * Created through Koin's get inside the moxyPresenter delegate.
     */
    val presenter: DateSelectionPresenter by moxyPresenter { get<DateSelectionPresenter>() }

    lateinit var profile: Profile

    /**
     * These are picker indices, not day offsets: index 1 is today, so the default of 1 preselects
     * today at both ends.
     */
    private var selectedStart: Int = 1
    private var selectedEnd: Int = 1
    private var listener: OnDateUpdatedListener? = null
    /**
     * Built once when the instance is created; its sixteen entries make the pickers' maxValue 15.
     */
    private var dates = getDatesFromCalender()

    /**
     * The listener passed here is held only in memory and is never written to the bundle.
     */
    constructor(start: Int, end: Int, listener: OnDateUpdatedListener) : this() {
        selectedStart = start
        selectedEnd = end
        this.listener = listener
    }

    /**
     * Only the two indices are saved, and onCreateDialog reads them back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_SELECTED_START, selectedStart)
        outState.putInt(KEY_SELECTED_END, selectedEnd)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        val view = View.inflate(requireContext(), R.layout.dialog_date_selection, null)
        dialog.setContentView(view)

        // Both pickers span every index of dates and do not wrap, so scrolling stops at yesterday
        // and at the last day.
        view.date_start.minValue = 0
        view.date_start.maxValue = dates.size - 1
        view.date_start.setFormatter { dates[it] }
        view.date_start.displayedValues = dates
        view.date_start.value = selectedStart
        view.date_start.wrapSelectorWheel = false
        // Tracks the wheel as it moves so that onSaveInstanceState stores the current choice.
        view.date_start.setOnValueChangedListener { _, _, newVal -> selectedStart = newVal }

        view.date_end.minValue = 0
        view.date_end.maxValue = dates.size - 1
        view.date_end.setFormatter { dates[it] }
        view.date_end.displayedValues = dates
        view.date_end.value = selectedEnd
        view.date_end.wrapSelectorWheel = false
        view.date_end.setOnValueChangedListener { _, _, newVal -> selectedEnd = newVal }

        view.cv_save.setOnClickListener {
              val start = Calendar.getInstance()
              val end = Calendar.getInstance()
              // Picker index 0 is yesterday, so shift by one day
              start.add(Calendar.DATE, view.date_start.value - 1)
              // Example: date_start 1 and date_end 3 give offsets 0 and 2, which is today through
              // the day after tomorrow.
              end.add(Calendar.DATE, view.date_end.value - 1)

             val startDate = DateUtils.getDayStartTime(start.time)
             val endDate = DateUtils.getDayEndTime(end.time)

              // If the end comes before the start, an error snackbar appears and the dialog stays
              // open.
              if (endDate.time >= startDate.time) {
                  // After the no-argument constructor the parent fragment or activity is used as the
                  // listener when it implements the interface.
                  (listener ?: parentFragment as? OnDateUpdatedListener ?: activity as? OnDateUpdatedListener)
                      ?.onDateUpdated(startDate.time, endDate.time, view.date_start.value, view.date_end.value)
                  // The dialog is dismissed only after the listener has been called.
                  this.dismiss()
              } else UiUtils.showSnackBar(getString(R.string.error_wrong_selected_time), dialog.window?.decorView, requireActivity())
        }
    }

    // Yesterday followed by the next 15 days
    private fun getDatesFromCalender(): Array<String> {
        val arr = arrayListOf<String>()

        // Month names follow the device locale, for example "05 March" in English.
        val simpleDateFormat = SimpleDateFormat("dd MMMM", Locale.getDefault())
        val calendar = Calendar.getInstance();

        calendar.add(Calendar.DATE, -1);
        var date = simpleDateFormat.format(calendar.getTime())
        arr.add(date)

        // Fifteen steps of one day each after yesterday give sixteen labels, the last one fourteen
        // days after today.
        for (index in 0..14) {
            calendar.add(Calendar.DATE, 1);
            date = simpleDateFormat.format(calendar.getTime())
            arr.add(date)
        }

        return arr.toTypedArray()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        // The indices are restored before super.onCreateDialog, so setupDialog, which
        // DialogFragment calls afterwards, sets the wheels to the saved values.
        if (savedInstanceState != null) {
            selectedStart = savedInstanceState.getInt(KEY_SELECTED_START, selectedStart)
            selectedEnd = savedInstanceState.getInt(KEY_SELECTED_END, selectedEnd)
        }
        val dialog = super.onCreateDialog(savedInstanceState)
        // Dismisses when the back key is released and consumes that event; the key press and any
        // other key return false and pass on.
        dialog.setOnKeyListener { _, keyCode, keyEvent ->
            if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.action == KeyEvent.ACTION_UP) {
                dismiss()
                true
            } else false
        }
        return dialog
    }

    /**
     * Assigning the pushed profile initializes the lateinit field.
     */
    override fun showProfile(profile: Profile) {
        this.profile = profile

    }

    /**
     * startValue and endValue are the .time values of the DateUtils results. startIndex and
     * endIndex are picker indices that fit the three-argument constructor.
     */
    interface OnDateUpdatedListener {
        fun onDateUpdated(startValue: Long, endValue: Long, startIndex: Int, endIndex: Int)
    }

    private companion object {
        const val KEY_SELECTED_START = "selected_start"
        const val KEY_SELECTED_END = "selected_end"
    }
}
