package com.veltalix.demorestaurant.util.polygon

import com.google.android.gms.maps.model.LatLng
import org.json.JSONArray

object PolygonUtils {

    /**
     * Whether the point lies inside the polygon, given as the provider polygons are stored: a JSON
     * array of [lon, lat] pairs. Ray casting: a ray from the point crosses the border an odd
     * number of times only from inside.
     */
    fun isLocationExistInPolygon(point: Point, polygon: String): Boolean {
        // A malformed string throws JSONException; fewer than three vertices always give false.
        val vertices = JSONArray(polygon)
        var inside = false
        // j trails i by one vertex and starts at the last one, so the edge from last to first
        // closes the ring.
        var j = vertices.length() - 1
        for (i in 0 until vertices.length()) {
            val lonI = vertices.getJSONArray(i).getDouble(0)
            val latI = vertices.getJSONArray(i).getDouble(1)
            val lonJ = vertices.getJSONArray(j).getDouble(0)
            val latJ = vertices.getJSONArray(j).getDouble(1)
            // A vertex on the point's latitude is counted once, and horizontal edges fail this
            // test, so the division never gets latJ - latI = 0.
            if ((latI > point.lat) != (latJ > point.lat) &&
                point.lon < (lonJ - lonI) * (point.lat - latI) / (latJ - latI) + lonI
            ) {
                inside = !inside
            }
            j = i
        }
        return inside
    }

    /**
     * The middle of the polygon's bounding box.
     */
    fun getCenterOfPolygon(points: List<LatLng>): LatLng {
        // An empty list throws NoSuchElementException. Longitudes are averaged as plain numbers:
        // 179 and -179 give 0.
        val minLat = points.minOf { it.latitude }
        val maxLat = points.maxOf { it.latitude }
        val minLon = points.minOf { it.longitude }
        val maxLon = points.maxOf { it.longitude }
        return LatLng((minLat + maxLat) / 2, (minLon + maxLon) / 2)
    }
}
