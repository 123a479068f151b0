/*
 * Turns a distance-matrix JSON reply into a DistanceMatrixResponse. It reads only the first row of
 * results and builds one DurationResultItem per element from its integer duration, distance and id
 * fields.
 */
package com.veltalix.demorestaurant.data.network.deserializators

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.veltalix.demorestaurant.data.network.response.geo.DistanceMatrixResponse
import com.veltalix.demorestaurant.data.network.response.geo.DurationResultItem
import java.lang.reflect.Type
import timber.log.Timber

class DistanceMatrixDeserializer : JsonDeserializer<DistanceMatrixResponse> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): DistanceMatrixResponse {

        val jsonObject = json!!.asJsonObject

        Timber.d("DistanceMatrixDeserializer JSON: %s", jsonObject)

        val output = DistanceMatrixResponse()

        val durationResultItems = mutableListOf<DurationResultItem>()

        // A null json, a missing results key or an empty results array throws out of deserialize
        // instead of giving an empty result.
        val results = jsonObject.get("results").asJsonArray

        val distanceArray = results[0].asJsonArray

        for (item in distanceArray) {
            // A bad element is skipped: e.g.
            // [{duration:120,distance:900,id:7},{duration:"x",distance:5,id:8}] yields the single
            // item (120, 900, 7).
            try {

                val durationResultItem = DurationResultItem(
                    item.asJsonObject.get("duration").asInt,
                    item.asJsonObject.get("distance").asInt,
                    item.asJsonObject.get("id").asInt
                )

                durationResultItems.add(durationResultItem)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        output.result = durationResultItems

        Timber.d("DistanceMatrixDeserializer output: %s", output)

        return output
    }
}
