/*
 * Holds the settings object nested under result, so reaching a value takes
 * result?.settings?.field.
 */
package com.veltalix.demorestaurant.data.network.response.tenant

class SettingsResult(
    var settings: Settings? = null
)
