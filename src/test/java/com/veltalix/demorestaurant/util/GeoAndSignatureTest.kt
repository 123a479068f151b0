/*
 * Robolectric tests of three utilities: the request signature, the point-in-polygon check for
 * delivery areas and the great-circle distance.
 */
package com.veltalix.demorestaurant.util

import com.google.android.gms.maps.model.LatLng
import com.veltalix.demorestaurant.util.polygon.Point
import com.veltalix.demorestaurant.util.polygon.PolygonUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GeoAndSignatureTest {

    @Test
    fun signatureIsMd5OfTheSentQueryAndTheKey() {
        // "café" is encoded before it goes in, so the signature covers its encoded form,
        // caf%C3%A9.
        val params = linkedMapOf("city_id" to "2", "empty" to null, "text" to UriUtils.encode("café"))
        // MD5 of "city_id=2&text=caf%C3%A9key": the value-less parameter is not sent, so not signed
        assertEquals("24b40924bd7e29cb1553db0f2ec8e23d", HashMD5.getSignature(params, "key"))
    }

    @Test
    fun pointIsInsideADeliveryPolygonOnlyWithinItsBorder() {
        // stored as [lon, lat] pairs
        val polygon = "[[37.56,55.72],[37.68,55.72],[37.68,55.79],[37.56,55.79],[37.56,55.72]]"
        // 55.75/37.60 lies within latitudes 55.72 to 55.79 and longitudes 37.56 to 37.68. The next
        // two points leave the area first by latitude, then by longitude, which shows that the
        // pairs are read as [lon, lat].
        assertTrue(PolygonUtils.isLocationExistInPolygon(Point.fromLatLng(LatLng(55.75, 37.60)), polygon))
        assertFalse(PolygonUtils.isLocationExistInPolygon(Point.fromLatLng(LatLng(55.80, 37.60)), polygon))
        assertFalse(PolygonUtils.isLocationExistInPolygon(Point.fromLatLng(LatLng(55.75, 37.70)), polygon))
    }

    /**
     * 6371 km × π/180 is about 111195 m, and the assertion allows 1 m either way.
     */
    @Test
    fun distanceIsTheGreatCircleInMeters() {
        // one degree along a meridian
        assertEquals(111195.0, DistanceGPS.getDistance(55.0, 37.0, 56.0, 37.0), 1.0)
        // 1500 metres are expected as the kilometre string "1.5".
        assertEquals("1.5", DistanceGPS.convertMeterToKilometer(1500))
    }
}
