/*
 * Sends named events, with an optional Bundle of parameters, to Firebase Analytics. The two
 * constants are event names meant for pushEvent.
 */
package com.veltalix.demorestaurant.util

import android.content.Context
import android.location.Location
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

object AnalyticsHelper {

    const val GOOGLE_ANALT_CLEAR_CART = "clear_cart"
    const val GOOGLE_ANALT_EDIT_CART_ITEM = "edit_product"

    /**
     * Push business event to google-analytics
     */

    fun pushEvent(context: Context, event: String, params: Bundle?) {
        // The FirebaseAnalytics instance is looked up from the given context on each call and is
        // not cached here.
        var mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(event, params)
    }


    fun setUserLocation(location: Location) {

    }


    fun configUser(context: Context, userId: String) {

    }

}
