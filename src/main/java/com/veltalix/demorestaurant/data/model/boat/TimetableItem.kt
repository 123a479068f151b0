/*
 * Describes one bookable date and interval in a boat timetable, together with its selected and
 * enabled flags.
 */
package com.veltalix.demorestaurant.data.model.boat

import com.veltalix.demorestaurant.data.model.base.IHasId

data class TimetableItem(
    var date: String,
    var interval: String,
    var isSelected: Boolean,
    var isEnabled: Boolean
) : IHasId {

    /**
     * Built from date and interval only, so toggling isSelected keeps the same id while equals
     * then treats the item as a different one.
     */
    override fun getUniqueId(): String {
        return "TimetableItem_$date,$interval"
    }

    override fun toString(): String {
        return "TimetableItem(date='$date', interval='$interval', isSelected=$isSelected, isEnabled=$isEnabled)"
    }

    override fun equals(other: Any?) : Boolean {
        if (this === other) return true
        if (other !is TimetableItem) return false
        if (date != other.date) return false
        if (interval != other.interval) return false
        if (isSelected != other.isSelected) return false
        if (isEnabled != other.isEnabled) return false
        return true
    }

    /**
     * Combines the same four fields that equals compares, using a factor of 31 and counting each
     * boolean as 1 or 0, so equal items always hash alike.
     */
    override fun hashCode(): Int {
        var result = date.hashCode()
        result = 31 * result + interval.hashCode()
        result = 31 * result + (if (isSelected) 1 else 0)
        result = 31 * result + (if (isEnabled) 1 else 0)
        return result
    }

}
