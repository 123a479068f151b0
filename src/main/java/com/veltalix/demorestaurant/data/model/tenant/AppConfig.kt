/*
 * Read-only Room view over every screen_config row. Its columns are flattened into config, and
 * Room attaches the matching block and city rows.
 */
package com.veltalix.demorestaurant.data.model.tenant

import com.veltalix.demorestaurant.data.model.tenant.config.ScreenBlock
import com.veltalix.demorestaurant.data.model.tenant.config.ScreenCity
import com.veltalix.demorestaurant.data.model.tenant.config.ScreenConfig
import androidx.room.DatabaseView
import androidx.room.Embedded
import androidx.room.Relation

@DatabaseView(viewName = "app_config", value = "SELECT * FROM screen_config")
class AppConfig {
    @Embedded
    var config: ScreenConfig? = null
    /**
     * Both relations match the child configId to the view's id, and Room loads each relation with
     * its own query.
     */
    @Relation(parentColumn = "id", entityColumn = "configId")
    var blockList: List<ScreenBlock> = listOf()
    @Relation(parentColumn = "id", entityColumn = "configId")
    var cityList: List<ScreenCity> = listOf()

    override fun toString(): String = "AppConfig(config=$config, blockList=$blockList, cityList=$cityList)"
}
