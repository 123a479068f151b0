/*
 * Builds a full Boat from a BoatResult by converting the nested captain, dock and reservation
 * periods into model types. String fields are parsed into numbers. Missing values fall back to
 * empty strings, empty lists, 0.0 coordinates or a capacity of 1.
 */
package com.veltalix.demorestaurant.data.storage.mappers.boat

import com.veltalix.demorestaurant.data.model.boat.Boat
import com.veltalix.demorestaurant.data.model.boat.TimetableItem
import com.veltalix.demorestaurant.data.network.response.boats.BoatResult
import com.veltalix.demorestaurant.data.storage.EntityMapper

class BoatMapper : EntityMapper<BoatResult, Boat> {

    override fun responseToCached(item: BoatResult): Boat {

        // A null captain or dock in the response leaves the matching Boat field null.
        val captain = item.captain?.let { captain ->
            Boat.Captain(
                name = captain.name ?: "",
                // An empty rating falls back to "5" as well
                rating = (captain.rating ?: "5").ifEmpty { "5" },
                photo = if (captain.photo.isNullOrEmpty()) ""
                else captain.photo[0],
                rateCount = captain.rateCount ?: "0"
            )
        }

        val dock = item.dock?.let { dock ->
            Boat.Dock(
                id = dock.id,
                name = dock.name ?: ""
            )
        }

        val reservationPeriods = mutableListOf<TimetableItem>()
        // Periods start unselected, and only a status of exactly "free" makes one enabled. A null
        // reservation list leaves the timetable empty.
        item.reservationPeriods?.forEach { timetableItem ->
            reservationPeriods.add(
                TimetableItem(
                    date = timetableItem.date ?: "",
                    interval = timetableItem.interval ?: "",
                    isSelected = false,
                    isEnabled = timetableItem.status == "free"
                )
            )
        }

        return Boat(
            id = item.id.toInt(),
            name = item.name ?: "",
            description = item.description ?: "",
            lat = item.coordinates?.lat?.toDoubleOrNull() ?: 0.0,
            lon = item.coordinates?.lon?.toDoubleOrNull() ?: 0.0,
            inFavorites = item.inFavorites ?: false,
            dock = dock,
            captain = captain,
            photo = item.photo ?: listOf(),
            tagList = item.tags ?: listOf(),
            timetableList = reservationPeriods,
            status = item.status
        ).also {
            // Capacity is set after construction. A null value gives 1, and text that is not a
            // number throws NumberFormatException.
            it.capacity = item.capacity?.toInt() ?: 1
        }
    }
}
