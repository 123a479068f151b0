// Stand-in for com.github.jjobes.slidedatetimepicker.SlideDateTimePicker (SlideDateTimePicker
// library, served by no registry): written from the app's callers. A dialog with a date tab and a
// time tab (Android's DatePicker and TimePicker) that hands the picked moment to the listener.
package com.github.jjobes.slidedatetimepicker

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.format.DateFormat
import android.view.Gravity
import android.view.View
import android.widget.DatePicker
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import java.util.Calendar
import java.util.Date

class SlideDateTimePicker private constructor(
    private val fragmentManager: FragmentManager,
    private val settings: Settings
) {

    internal class Settings(
        val listener: SlideDateTimeListener,
        val initialDate: Date,
        val maxDate: Date?,
        val is24HourTime: Boolean,
        val showNow: Boolean,
        val indicatorColor: Int,
        val lineColor: Int
    )

    /** Shows a new dialog starting at the initial date; a dialog already showing is left alone. */
    fun show() {
        if (fragmentManager.findFragmentByTag(TAG) != null || fragmentManager.isStateSaved) return
        DateTimeDialogFragment().also { it.settings = settings }.show(fragmentManager, TAG)
    }

    class Builder(private val fragmentManager: FragmentManager) {
        private var listener: SlideDateTimeListener? = null
        private var initialDate: Date? = null
        private var maxDate: Date? = null
        private var is24HourTime: Boolean? = null
        private var notShowNow = true
        private var indicatorColor = Color.DKGRAY
        private var lineColor = Color.LTGRAY

        fun setListener(listener: SlideDateTimeListener) = apply { this.listener = listener }
        fun setInitialDate(initialDate: Date) = apply { this.initialDate = initialDate }
        fun setMaxDate(maxDate: Date) = apply { this.maxDate = maxDate }
        fun setIs24HourTime(is24HourTime: Boolean) = apply { this.is24HourTime = is24HourTime }
        /** false adds a "now" button that sets both pickers to the current moment. */
        fun setNotShowNow(notShowNow: Boolean) = apply { this.notShowNow = notShowNow }
        /** Colour of the mark under the selected tab. */
        fun setIndicatorColor(color: Int) = apply { indicatorColor = color }
        /** Colour of the line between the tabs and the picker. */
        fun setLineColor(color: Int) = apply { lineColor = color }

        /** Without setIs24HourTime the device's 12/24-hour setting is used. */
        fun build(activity: FragmentActivity): SlideDateTimePicker {
            val listener = checkNotNull(listener) { "SlideDateTimePicker needs a listener" }
            return SlideDateTimePicker(
                fragmentManager,
                Settings(
                    listener, initialDate ?: Date(), maxDate,
                    is24HourTime ?: DateFormat.is24HourFormat(activity),
                    !notShowNow, indicatorColor, lineColor
                )
            )
        }
    }

    class DateTimeDialogFragment : DialogFragment() {
        internal var settings: Settings? = null
        private val calendar: Calendar = Calendar.getInstance()
        private lateinit var datePicker: DatePicker
        private lateinit var timePicker: TimePicker
        private lateinit var tabs: List<TextView>
        private lateinit var marks: List<View>

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // The listener cannot outlive the process: a dialog restored without it just closes.
            val settings = settings ?: return super.onCreateDialog(savedInstanceState).also { dismissAllowingStateLoss() }
            val context = requireContext()
            calendar.time = settings.initialDate
            val density = resources.displayMetrics.density

            datePicker = DatePicker(context).apply {
                settings.maxDate?.let { maxDate = it.time }
                init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)) { _, y, m, d ->
                    calendar.set(y, m, d)
                    updateTabs()
                }
            }
            timePicker = TimePicker(context).apply {
                setIs24HourView(settings.is24HourTime)
                setPickerTime()
                setOnTimeChangedListener { _, h, min ->
                    calendar.set(Calendar.HOUR_OF_DAY, h)
                    calendar.set(Calendar.MINUTE, min)
                    updateTabs()
                }
            }

            val tabRow = LinearLayout(context)
            val markRow = LinearLayout(context)
            tabs = List(2) { page ->
                TextView(context).apply {
                    gravity = Gravity.CENTER
                    setPadding(0, (12 * density).toInt(), 0, (12 * density).toInt())
                    setOnClickListener { selectPage(page) }
                    tabRow.addView(this, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
                }
            }
            marks = List(2) {
                View(context).apply {
                    setBackgroundColor(settings.indicatorColor)
                    markRow.addView(this, LinearLayout.LayoutParams(0, (3 * density).toInt(), 1f))
                }
            }
            val line = View(context).apply { setBackgroundColor(settings.lineColor) }
            val pages = FrameLayout(context).apply {
                addView(datePicker)
                addView(timePicker)
            }
            val root = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(tabRow)
                addView(markRow)
                addView(line, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, density.toInt().coerceAtLeast(1)))
                addView(pages)
            }
            updateTabs()
            selectPage(0)

            val dialog = AlertDialog.Builder(context)
                .setView(root)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    calendar.set(Calendar.SECOND, 0)
                    calendar.set(Calendar.MILLISECOND, 0)
                    settings.listener.onDateTimeSet(calendar.time)
                }
                .setNegativeButton(android.R.string.cancel) { _, _ -> settings.listener.onDateTimeCancel() }
                .apply { if (settings.showNow) setNeutralButton(NOW, null) }
                .create()
            if (settings.showNow) {
                // Set after showing, so the button fills in the current moment without closing.
                dialog.setOnShowListener {
                    dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener {
                        calendar.time = Date()
                        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                        timePicker.setPickerTime()
                        updateTabs()
                    }
                }
            }
            return dialog
        }

        override fun onCancel(dialog: DialogInterface) {
            super.onCancel(dialog)
            settings?.listener?.onDateTimeCancel()
        }

        @Suppress("DEPRECATION")
        private fun TimePicker.setPickerTime() {
            currentHour = calendar.get(Calendar.HOUR_OF_DAY)
            currentMinute = calendar.get(Calendar.MINUTE)
        }

        /**
         * Date and time pages switch only when a tab is tapped; this stub has no swipe between
         * them, unlike the SlideDateTimePicker library, whose dialog lets the user slide between
         * its date and time tabs.
         */
        private fun selectPage(page: Int) {
            datePicker.visibility = if (page == 0) View.VISIBLE else View.GONE
            timePicker.visibility = if (page == 1) View.VISIBLE else View.GONE
            marks.forEachIndexed { i, mark -> mark.visibility = if (i == page) View.VISIBLE else View.INVISIBLE }
        }

        private fun updateTabs() {
            val context = requireContext()
            tabs[0].text = DateFormat.getMediumDateFormat(context).format(calendar.time)
            val is24 = settings?.is24HourTime ?: true
            tabs[1].text = DateFormat.format(if (is24) "HH:mm" else "h:mm a", calendar)
        }
    }

    private companion object {
        const val TAG = "SlideDateTimePicker"
        const val NOW = "Сейчас"
    }
}
