/*
 * Lists the four status values that ScreenState subclasses are built with.
 */
package com.veltalix.demorestaurant.data.state

enum class ResourceState {
    LOADING, SUCCESS, WARNING, ERROR
}
