/*
 * Dock details parsed by Gson: working_time fills workingTime, and boats lists DockResult entries;
 * only id is required.
 */
package com.veltalix.demorestaurant.data.network.response.boats

import com.google.gson.annotations.SerializedName

data class DockInfo(
    val id: String,
    val name: String? = null,
    @SerializedName("working_time")
    val workingTime: String? = null,
    val photo: List<String>? = null,
    val coordinates: Coordinates? = null,
    val boats: List<DockResult>? = null
)
