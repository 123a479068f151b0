/*
 * Converts a DockInfo response into a Dock whose boats are minimal Boat entries holding only an id
 * and a name.
 */
package com.veltalix.demorestaurant.data.storage.mappers.boat

import com.veltalix.demorestaurant.data.model.boat.Boat
import com.veltalix.demorestaurant.data.model.boat.Dock
import com.veltalix.demorestaurant.data.network.response.boats.DockInfo
import com.veltalix.demorestaurant.data.storage.EntityMapper

class DockMapper : EntityMapper<DockInfo, Dock> {

    override fun responseToCached(item: DockInfo): Dock {

        val boats = ArrayList<Boat>()
        // A null boat list gives an empty list, and each boat id must be numeric text.
        item.boats?.forEach {
            boats.add(Boat(
                id = it.id.toInt(),
                name = it.name ?: ""
            ))
        }

        return Dock(
            id = item.id.toInt(),
            lat = item.coordinates?.lat?.toDouble() ?: 0.0,
            lon = item.coordinates?.lon?.toDouble() ?: 0.0,
            name = item.name ?: "",
            workingTime = item.workingTime ?: "",
            photo = item.photo ?: listOf(),
            boats = boats
        )
    }
}
