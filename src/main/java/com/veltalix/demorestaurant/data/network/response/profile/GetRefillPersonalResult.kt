package com.veltalix.demorestaurant.data.network.response.profile

/**
 * Page where the client tops up the personal balance.
 */
class GetRefillPersonalResult(
    val url: String? = null
)
