/*
 * Carries one time value as a Long, defaulting to zero.
 */
package com.veltalix.demorestaurant.data.network.response.tenant

class Time(val time: Long = 0)
