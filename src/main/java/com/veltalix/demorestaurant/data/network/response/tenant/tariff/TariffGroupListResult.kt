/*
 * Describes one tariff group entry with all fields nullable; as a data class, two entries are
 * equal when all five fields match.
 */
package com.veltalix.demorestaurant.data.network.response.tenant.tariff

import com.google.gson.annotations.SerializedName

data class TariffGroupListResult(
    @SerializedName("parent_id")
    val parentId: String? = null,
    @SerializedName("tariff_group_id")
    val tariffGroupId: Int? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("logo")
    val logo: String? = null,
    @SerializedName("description")
    val description: String? = null
)
