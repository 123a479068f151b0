/*
 * Immutable holder of three string identifiers, with no Room annotations.
 */
package com.veltalix.demorestaurant.data.model.tenant

class UpdateExternalData(
    val providerId: String,
    val addressId: String,
    val positionId: String
)
