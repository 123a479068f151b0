/*
 * Builds a Boat for the order flow from a BoatForOrder response and fills absent fields with fixed
 * defaults. The captain is reduced to a name, a rating, a single photo and a rate count.
 */
package com.veltalix.demorestaurant.data.storage.mappers.boat

import com.veltalix.demorestaurant.data.model.boat.Boat
import com.veltalix.demorestaurant.data.network.response.boats.BoatForOrder
import com.veltalix.demorestaurant.data.storage.EntityMapper

class BoatForOrderMapper : EntityMapper<BoatForOrder, Boat> {

    override fun responseToCached(item: BoatForOrder): Boat {

        val captain = if(item.captain == null){
            null
        }else{
            item.captain?.let { captain ->
                val photo = if(captain.photo.isNullOrEmpty()) ""
                else captain.photo[0]
                Boat.Captain(
                    name = captain.name ?: "",
                    rating = captain.rating ?: "5",
                    photo = photo,
                    rateCount = captain.rateCount ?: "0"
                )
            }
        }


        return Boat(
            id = item.id!!,
            name = item.name ?: "",
            inFavorites = item.inFavorites ?: false,
            captain = captain,
            photo = item.photo ?: listOf(),
            cost = item.rent?.rentCost,
            capacity = item.capacity ?: 0,
            availableFrom = item.availableFrom
        )
    }
}
