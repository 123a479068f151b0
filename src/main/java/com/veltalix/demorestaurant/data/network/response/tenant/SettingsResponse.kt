/*
 * Wraps the settings reply: the shared BaseResponse fields plus a result that holds the Settings.
 */
package com.veltalix.demorestaurant.data.network.response.tenant

import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class SettingsResponse(
    var result: SettingsResult? = null
) : BaseResponse()
