package com.veltalix.demorestaurant.util

import com.google.android.gms.maps.model.LatLng

/** A point from stored coordinate strings; an unreadable one counts as 0. */
fun createLatLngFromString(lat: String, lon: String): LatLng =
    LatLng(lat.toDoubleOrNull() ?: 0.0, lon.toDoubleOrNull() ?: 0.0)
