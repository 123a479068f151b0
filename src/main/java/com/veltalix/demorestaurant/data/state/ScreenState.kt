/*
 * UI screen states: each subclass fixes one ResourceState, and the subclasses can carry an action
 * code or a message.
 */
package com.veltalix.demorestaurant.data.state

/**
 * resourceState is private and is visible outside only through toString.
 */
sealed class ScreenState(private var resourceState: ResourceState, var action: Int? = null, val errorMessage: String = "Error") {

    object Loading : ScreenState(ResourceState.LOADING)
    /**
     * Error and Warning pass their text on as errorMessage, so the "Error" default applies only to
     * Loading and Success.
     */
    data class Error(private val message: String = "") : ScreenState(ResourceState.ERROR, null, message)
    data class Warning(val info: String) : ScreenState(ResourceState.WARNING, null, info)
    class Success() : ScreenState(ResourceState.SUCCESS) {
        /**
         * action is set after the empty constructor runs; Success() alone leaves it null.
         */
        constructor(act: Int?) : this() {
            this.action = act
        }
    }

    override fun toString(): String {
        return "ScreenState(resourceState=$resourceState, action=$action, errorMessage=$errorMessage)"
    }
}
