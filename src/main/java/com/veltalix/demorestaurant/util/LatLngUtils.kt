package com.veltalix.demorestaurant.util

import com.google.android.gms.maps.model.LatLng

/**
 * Latitude of the point as request text.
 */
fun lat(latLng: LatLng): String = latLng.latitude.toString()

/**
 * Longitude of the point as request text.
 */
fun lon(latLng: LatLng): String = latLng.longitude.toString()
