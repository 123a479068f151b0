/*
 * One block of the first screen, given by nullable type and view strings.
 */
package com.veltalix.demorestaurant.data.network.response.tenant

class FirstScreenBlock (
    val type: String? = null,
    val view: String? = null
)
