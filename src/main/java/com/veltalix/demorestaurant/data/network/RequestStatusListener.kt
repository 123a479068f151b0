/*
 * Implementers must supply onRepeat, while toSettings defaults to doing nothing.
 */
package com.veltalix.demorestaurant.data.network

interface RequestStatusListener {
    fun onRepeat()
    fun toSettings() {}
}
