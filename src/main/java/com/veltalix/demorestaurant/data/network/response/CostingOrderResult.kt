/*
 * Costing result that pairs the list read from the tariffs key with general route data.
 */
package com.veltalix.demorestaurant.data.network.response

import com.google.gson.annotations.SerializedName

class CostingOrderResult {

    @SerializedName("tariffs")
    var tariffList: List<TariffsItem> = emptyList()
    var general: General? = null
}
