/*
 * Holds one mutable country code string, which defaults to empty.
 */
package com.veltalix.demorestaurant.data.event

class ChangeCountyEvent(
    var countryCode: String = "",
)
