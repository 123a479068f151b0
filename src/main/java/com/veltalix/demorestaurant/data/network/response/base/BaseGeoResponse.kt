/*
 * Empty open class, so subclasses inherit no fields or methods.
 */
package com.veltalix.demorestaurant.data.network.response.base

open class BaseGeoResponse {
}
