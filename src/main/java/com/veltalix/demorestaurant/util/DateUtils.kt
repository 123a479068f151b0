package com.veltalix.demorestaurant.util

import android.content.Context
import android.widget.DatePicker
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Profile
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

object DateUtils {

    /** The form DateTimeListener writes an order time in. */
    private const val ORDER_TIME_FORMAT = "dd.MM.yyyy HH:mm:ss"

    /**
     * Checks for the same calendar day in the device time zone, not for "within 24 hours of now".
     */
    fun isToday(millis: Long): Boolean {
        val day = Calendar.getInstance().apply { timeInMillis = millis }
        val today = Calendar.getInstance()
        return day.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
            day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)
    }

    /** The picked day, at the current time of day. */
    fun getDateFromDatePicker(datePicker: DatePicker): Date =
        Calendar.getInstance().apply {
            set(datePicker.year, datePicker.month, datePicker.dayOfMonth)
        }.time

    /** For example 25 gives "25 мин". */
    fun getTimeFromMinutes(context: Context, minutes: Int): String =
        "$minutes ${context.getString(R.string.unit_minute)}"

    /**
     * 1.5 gives 90.0.
     */
    fun hoursToMinutes(hours: Double): Double = hours * 60

    /** 00:00:00.000 of the date's day. */
    fun getDayStartTime(date: Date): Date =
        Calendar.getInstance().apply {
            // Midnight in the device time zone.
            time = date
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.time

    /** 23:59:59.999 of the date's day. */
    fun getDayEndTime(date: Date): Date =
        Calendar.getInstance().apply {
            // 23:59:59.999 leaves no gap before the next day's start.
            time = date
            set(Calendar.HOUR_OF_DAY, 23)
            set(Calendar.MINUTE, 59)
            set(Calendar.SECOND, 59)
            set(Calendar.MILLISECOND, 999)
        }.time

    /** A countdown as minutes and seconds: 65000 gives "01:05". */
    fun getSimpleTimeFromMilliseconds(millis: Long): String {
        // Minutes are not wrapped at 60: 3600000 gives "60:00".
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millis)
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)
    }

    /**
     * The time an order time string stands for on this device: DateTimeListener stored it with the
     * profile's clock inaccuracy taken off, so it is added back. Null when the string can't be read.
     */
    fun getFakeTimeFromString(orderTime: String, profile: Profile): Date? =
        try {
            // Parsed in the device time zone. A time stored as 12:00:00 with inaccuracy 5000 gives
            // 12:00:05 on the same day.
            SimpleDateFormat(ORDER_TIME_FORMAT, Locale.getDefault()).parse(orderTime)
                ?.let { Date(it.time + profile.inaccuracy) }
        } catch (e: ParseException) {
            null
        }
}
