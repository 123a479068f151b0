/*
 * Describes a child tariff group; parentId and description are declared non-nullable with
 * defaults, while the other fields may be null.
 */
package com.veltalix.demorestaurant.data.network.response.tenant.tariff

import com.google.gson.annotations.SerializedName

data class ChildTariffGroup(
    @SerializedName("parent_id")
    val parentId: String = "",
    @SerializedName("tariff_group_id")
    val tariffGroupId: Int? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("logo")
    val logo: String? = null,
    @SerializedName("description")
    val description: String = ""
)
