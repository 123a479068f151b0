package com.veltalix.demorestaurant.data.model.tenant.config

class ScreenConfig() {
    var id: Long = 0
    /**
     * An instance made with the no-argument constructor has screen type "map".
     */
    var screenType: String = "map"

    /**
     * Sets only the screen type; id stays 0.
     */
    constructor(screenType: String) : this() {
        this.screenType = screenType
    }

    override fun toString(): String {
        return "ScreenConfig(screenType='$screenType')"
    }
}
