/*
 * Extension that treats a null Location as empty and any non-null one as present.
 */
package com.veltalix.demorestaurant.util.sensor

import android.location.Location

object LocationUtils {

    fun Location?.isLocationEmpty() = this == null
}
