package com.veltalix.demorestaurant.util

import java.net.URLEncoder

/**
 * Fit for query and form values: reserved characters such as "/" are escaped too.
 */
object UriUtils {

    /**
     * URL-encodes the value as UTF-8 (a space becomes "+").
     */
    fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")
}
