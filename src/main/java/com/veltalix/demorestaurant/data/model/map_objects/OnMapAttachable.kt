/*
 * Lets a model expose an optional map position; null means none.
 */
package com.veltalix.demorestaurant.data.model.map_objects

import com.google.android.gms.maps.model.LatLng

interface OnMapAttachable {
    val location: LatLng?
}
