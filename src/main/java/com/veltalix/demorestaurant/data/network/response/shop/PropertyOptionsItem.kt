/*
 * One choice of a property; reading an unset field throws.
 */
package com.veltalix.demorestaurant.data.network.response.shop

class PropertyOptionsItem {
    lateinit var id: String
    lateinit var name: String
}
