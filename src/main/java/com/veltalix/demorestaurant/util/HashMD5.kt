package com.veltalix.demorestaurant.util

import java.security.MessageDigest

object HashMD5 {

    /**
     * MD5 of the UTF-8 bytes of the value, as 32 lower-case hex digits.
     */
    fun getHash(value: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(value.toByteArray(Charsets.UTF_8))
        // A negative byte is formatted as unsigned: -1 gives "ff".
        return digest.joinToString("") { "%02x".format(it) }
    }

    /**
     * Request signature: the parameters joined as a query string ("key=value&key=value", in the
     * map's order, values as the caller put them, already URL-encoded where the request needs it),
     * followed by the api key, then hashed with MD5. A parameter without a value is not sent, so it
     * is not signed either.
     */
    fun getSignature(params: LinkedHashMap<String, out String?>, apiKey: String): String {
        // For example, a=1, b=null, c=x hashes "a=1&c=x" followed by the key.
        val query = params.entries.filter { it.value != null }.joinToString("&") { "${it.key}=${it.value}" }
        return getHash(query + apiKey)
    }
}
