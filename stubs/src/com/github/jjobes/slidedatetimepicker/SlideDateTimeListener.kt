// Stand-in for com.github.jjobes.slidedatetimepicker.SlideDateTimeListener (SlideDateTimePicker
// library, served by no registry): written from the app's callers.
package com.github.jjobes.slidedatetimepicker

import java.util.Date

/** Receives the date and time picked in a [SlideDateTimePicker], or the cancel. */
abstract class SlideDateTimeListener {

    abstract fun onDateTimeSet(date: Date)

    open fun onDateTimeCancel() {}
}
