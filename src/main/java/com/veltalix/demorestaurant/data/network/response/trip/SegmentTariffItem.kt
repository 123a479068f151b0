/*
 * Describes a tariff attached to a segment; it has no annotations, so the JSON keys match the
 * property names.
 */
package com.veltalix.demorestaurant.data.network.response.trip

data class SegmentTariffItem(
    val id: String? = null,
    val cost: String? = null,
    val name: String? = null,
    val description: String? = null
)
