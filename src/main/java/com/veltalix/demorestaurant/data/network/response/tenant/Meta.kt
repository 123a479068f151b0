/*
 * Holds the paging block of a tenant reply, mapping snake_case JSON keys to nullable strings that
 * callers must parse into numbers.
 */
package com.veltalix.demorestaurant.data.network.response.tenant

import com.google.gson.annotations.SerializedName

data class Meta (
    @SerializedName("per_page")
    val perPage: String? = null,
    @SerializedName("total_count")
    val totalCount: String? = null,
    @SerializedName("current_page")
    val currentPage: String? = null
)
