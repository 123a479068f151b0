package com.veltalix.demorestaurant.util

import java.security.MessageDigest

object HashMD5 {

    /**
     * MD5 of the UTF-8 bytes of the value, as 32 lower-case hex digits.
     */
    fun getHash(value: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(value.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }

    /**
     * Request signature: the parameters joined as a query string ("key=value&key=value", in the
     * map's order, values as the caller put them, already URL-encoded where the request needs it),
     * followed by the api key, then hashed with MD5.
     */
    fun getSignature(params: LinkedHashMap<String, String>, apiKey: String): String {
        val query = params.entries.joinToString("&") { "${it.key}=${it.value}" }
        return getHash(query + apiKey)
    }
}
