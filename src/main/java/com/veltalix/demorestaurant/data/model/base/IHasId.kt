/*
 * Gives a model a string identity that each implementation builds from its own fields.
 */
package com.veltalix.demorestaurant.data.model.base

interface IHasId {
    fun getUniqueId(): String
}
