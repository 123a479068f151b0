/*
 * Holds paging metadata, with every value kept as a string rather than a number.
 */
package com.veltalix.demorestaurant.data.network.response.base

import com.google.gson.annotations.SerializedName

open class BaseMeta {

    /**
     * Private setter: outside code can read but not assign this.
     */
    @SerializedName("last_page")
    var lastPage: String? = null
        private set

    @SerializedName("per_page")
    val perPage = "10";

    @SerializedName("next_page")
    var nextPage: String? = null
        private set

    @SerializedName("total_count")
    val totalCount = "1";

    @SerializedName("current_page")
    val currentPage = "1";

    /**
     * Leaves out lastPage and nextPage.
     */
    override fun toString(): String {
        return "BaseMeta(perPage='$perPage', totalCount='$totalCount', currentPage='$currentPage')"
    }
}
