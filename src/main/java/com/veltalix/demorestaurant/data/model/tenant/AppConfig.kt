package com.veltalix.demorestaurant.data.model.tenant

import com.veltalix.demorestaurant.data.model.tenant.config.ScreenBlock
import com.veltalix.demorestaurant.data.model.tenant.config.ScreenCity
import com.veltalix.demorestaurant.data.model.tenant.config.ScreenConfig

/**
 * Lists start empty rather than null, so callers can iterate without checks; config alone may be
 * null.
 */
class AppConfig {
    var config: ScreenConfig? = null
    var blockList: List<ScreenBlock> = listOf()
    var cityList: List<ScreenCity> = listOf()

    override fun toString(): String = "AppConfig(config=$config, blockList=$blockList, cityList=$cityList)"
}
