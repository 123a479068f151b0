/*
 * Handles a date picked in a slide date-time picker. It subtracts the profile's inaccuracy in
 * milliseconds and passes the result to OnAction.setTime as a dd.MM.yyyy HH:mm:ss string in the
 * default locale. Cancelling does nothing.
 */
package com.veltalix.demorestaurant.util

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener
import com.veltalix.demorestaurant.data.model.Profile
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateTimeListener (var profile: Profile, var listener : OnAction ) : SlideDateTimeListener() {


    interface OnAction{
        fun setTime(orderTime: String)
    }

    override fun onDateTimeSet(date: Date) {
        // A pick of 12:00:00 with inaccuracy 30000 produces 11:59:30.
        val currentTime : Long = date.time - profile.inaccuracy
        val  sdf = SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault())
        val currentDateTimeString: String = sdf.format(Date(currentTime))
        listener.setTime(currentDateTimeString)
    }

    override fun onDateTimeCancel() {

    }
}
