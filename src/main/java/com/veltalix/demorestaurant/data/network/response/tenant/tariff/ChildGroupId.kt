/*
 * Wraps one nested ChildTariffGroup under a field named parentId.
 */
package com.veltalix.demorestaurant.data.network.response.tenant.tariff

data class ChildGroupId (
    val parentId: ChildTariffGroup? = null
)
