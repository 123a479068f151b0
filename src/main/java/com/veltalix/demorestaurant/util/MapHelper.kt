/*
 * Builds a static-map image URI for an order, showing markers for its addresses plus its route,
 * with the image width taken from the screen. profile.map picks the provider. The Google branch
 * uses lettered markers, the order's stored route string and an API key read from manifest
 * meta-data. The other branch builds its own query from the raw JSON route points and numbered
 * markers. The raw route is parsed once up front, JSON errors leave the result null instead of
 * throwing, and the URI is logged before it is returned.
 */
package com.veltalix.demorestaurant.util

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Point
import android.net.Uri
import android.util.Pair
import android.view.WindowManager
import androidx.core.content.res.ResourcesCompat
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.util.ui.UiUtils
import org.json.JSONArray
import org.json.JSONException
import timber.log.Timber
import java.util.Locale

object MapHelper {
    fun getStaticMapUri(
        context: Context,
        profile: Profile,
        addressList: List<Address>,
        order: Order,
        rawRoute: String
    ): Uri? {
        // Display width caps the image width: a 480-pixel screen gives 480, and a 1080-pixel
        // screen keeps 650. The height is always 390.
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val point = Point()
        display.getSize(point)
        var maxWidth = 650
        if (point.x <= maxWidth) maxWidth = point.x

        val attributeArray = context.obtainStyledAttributes(intArrayOf(R.attr.content_bg))
        val color: Int
        try {
            val attributeResourceId = attributeArray.getResourceId(0, R.color.textColorBlack)
            color = ResourcesCompat.getColor(context.resources, attributeResourceId, context.theme)
        } finally {
            attributeArray.recycle()
        }

        val markersList = StringBuilder()
        var route: String
        // A null stored route becomes empty, so the Google path ends in "enc:" rather than the
        // text null.
        route = order.route ?: ""

        // An empty or malformed raw route leaves jsonRawRoute null, so the second provider draws
        // no route line, and the parse error is only printed.
        val isRouteAvailable = rawRoute.isNotEmpty()
        var jsonRawRoute: JSONArray? = null
        if (isRouteAvailable) {
            try {
                jsonRawRoute = JSONArray(rawRoute)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        var uri: Uri? = null

        try {
            // Map type 3 uses Yandex static maps, every other type uses Google
            if (profile.map != 3) {
                // Each address gets a marker at lat,lon, labelled with the upper-cased
                // UiUtils.getAlphabetChar result for its index. An empty list simply adds no
                // markers.
                for (i in addressList.indices) {
                    val alphabetChar = UiUtils.getAlphabetChar(i)
                    markersList.append(
                        "&markers=color:black|label:" + alphabetChar.toUpperCase(Locale.getDefault()) + "|" + addressList[i].lat + "," + addressList[i]
                            .lon
                    )
                }

                uri = Uri.parse(
                    "https://maps.googleapis.com/maps/api/staticmap?" +
                            markersList +
                            "&size=" + maxWidth + "x390" +
                            "&language=" + Locale.getDefault().language +
                            "&maptype=roadmap" +
                            "&path=color:0x4f4a9f%7Cweight:5%7Cenc:" + route +
                            "&key=" + getGoogleMapsKey(context)
                )
            } else {
                // From here the builder holds the whole URL, beginning with the base and size, and
                // each later parameter is appended to it.
                markersList.append("https://static-maps.yandex.ru/1.x/?l=map&size=$maxWidth,390&")
                if (jsonRawRoute != null) {
                    val pointsFullRoute = ArrayList<Pair<String, String>>()
                    val numPoint = jsonRawRoute.length()
                    for (i in 0 until numPoint) {
                        // A point without a lat or lon key throws JSONException, which is caught
                        // at the end, so the method returns null.
                        pointsFullRoute.add(
                            Pair(
                                jsonRawRoute.getJSONObject(i).getString("lat"),
                                jsonRawRoute.getJSONObject(i).getString("lon")
                            )
                        )
                    }
                    markersList.append(if (pointsFullRoute.size > 0) "pl=w:4,c:009245," else "pt=")
                    val maxPtCount = 50
                    // Routes of 100 or more points are thinned to about 50. For example, 250
                    // points give step 5 and keep indices 0, 5, …, 245, while 120 points give step
                    // 2 and keep 60. Step is at least 2 whenever it is used, so the modulo never
                    // divides by zero.
                    val step = pointsFullRoute.size / maxPtCount
                    var ptNum = 0
                    for (i in pointsFullRoute) {
                        when {
                            pointsFullRoute.size < 100 -> {
                                // Coordinates are written lon first, then lat.
                                markersList.append(i.second)
                                markersList.append(",")
                                markersList.append(i.first)
                                markersList.append(",")
                            }
                            ptNum % step == 0 -> {
                                markersList.append(i.second)
                                markersList.append(",")
                                markersList.append(i.first)
                                markersList.append(",")
                            }
                        }
                        ptNum++
                    }
                    // Removes the trailing comma left after the last coordinate.
                    markersList.deleteCharAt(markersList.length - 1)
                    markersList.append("&")
                }
                markersList.append("pt=")
                // Several addresses are numbered from 1 and joined by tildes, so three addresses
                // end in 1, 2 and 3.
                if (addressList.size > 1) {
                    for (i in addressList.indices) {
                        markersList.append(addressList[i].lon)
                        markersList.append(",")
                        markersList.append(addressList[i].lat)
                        markersList.append(",pm2dgl")
                        markersList.append(i + 1)
                        if (i != addressList.size - 1) {
                            markersList.append("~")
                        }
                    }
                } else {
                    // An empty address list throws IndexOutOfBoundsException here, which the
                    // JSONException handler does not catch.
                    markersList.append(addressList[0].lon)
                    markersList.append(",")
                    markersList.append(addressList[0].lat)
                    markersList.append(",pm2dgl").append(1)
                }
                markersList.append("&l=map,trf")
                uri = Uri.parse(markersList.toString())
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Timber.d("MapHelper: $uri")
        return uri
    }

    /**
     * If the package lookup fails, this returns an empty key and the Google URL ends with "key=".
     */
    private fun getGoogleMapsKey(context: Context): String {
        var ai: ApplicationInfo? = null
        try {
            ai = context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return if (ai != null) ai.metaData.getString("com.google.android.maps.v2.API_KEY").toString() else ""
    }
}
