package com.veltalix.demorestaurant.data.model.tenant.config

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "screen_config")
class ScreenConfig() {
    @PrimaryKey(autoGenerate = true)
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
