/*
 * Required id and optional name, the entry type of DockInfo.boats.
 */
package com.veltalix.demorestaurant.data.network.response.boats

data class DockResult(
    val id: String,
    val name: String? = null
)
