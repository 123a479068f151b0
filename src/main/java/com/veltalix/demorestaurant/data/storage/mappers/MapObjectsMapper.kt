/*
 * Flattens a map-objects response into one list of attachable items: cars first, then docks, then
 * boats. A null group is skipped. A dock or boat without coordinates is built from its id alone.
 */
package com.veltalix.demorestaurant.data.storage.mappers

import com.veltalix.demorestaurant.data.model.Car
import com.veltalix.demorestaurant.data.model.boat.Boat
import com.veltalix.demorestaurant.data.model.boat.Dock
import com.veltalix.demorestaurant.data.model.map_objects.OnMapAttachable
import com.veltalix.demorestaurant.data.network.response.boats.GetMapObjects
import com.veltalix.demorestaurant.data.storage.EntityMapper

class MapObjectsMapper :
    EntityMapper<GetMapObjects, List<OnMapAttachable>> {
    override fun responseToCached(response: GetMapObjects): List<OnMapAttachable> {
        val list = ArrayList<OnMapAttachable>()
        response.cars?.forEach {
            // Uses the same fallbacks as CarItemToCarMapper, so a change in one should be mirrored
            // in the other.
            list += Car(
                it.carLat?.toDouble() ?: 0.0,
                it.carLon?.toDouble() ?: 0.0, it.degree?.takeIf { it.isNotEmpty() }?.toFloat() ?: 0F,
                it.carNumber ?: "", it.carClass ?: "", it.carIsFree == 1
            )
        }
        response.docks?.forEach {
            list += if (it.coordinates != null) Dock(
                it.id,
                it.coordinates.lat.toDouble(),
                it.coordinates.lon.toDouble()
            ) else Dock(
                it.id
            )
        }
        response.boats?.forEach {
            // Boat ids are converted with toInt, and status is passed on only when coordinates
            // exist.
            list += if (it.coordinates != null) Boat(
                it.id.toInt(),
                it.coordinates.lat.toDouble(),
                it.coordinates.lon.toDouble(),
                it.status
            ) else Boat(
                it.id.toInt()
            )
        }
        return list
    }
}
