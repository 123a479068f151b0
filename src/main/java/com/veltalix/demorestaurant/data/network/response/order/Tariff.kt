/*
 * Holds only a nullable name, which is null unless a value is supplied.
 */
package com.veltalix.demorestaurant.data.network.response.order

class Tariff(val name: String? = null)
