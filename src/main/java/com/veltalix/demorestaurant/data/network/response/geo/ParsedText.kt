/*
 * Holds one untyped value of any kind, with no JSON key mapping.
 */
package com.veltalix.demorestaurant.data.network.response.geo

data class ParsedText(

	var any: Any? = null
)
