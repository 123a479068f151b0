/*
 * Reads password_result and wait_seconds; Gson sets them by reflection, so private setters only
 * block other code.
 */
package com.veltalix.demorestaurant.data.network.response.tenant.auth

import com.google.gson.annotations.SerializedName

class SendPhone {

    @SerializedName("password_result")
    var passwordResult: Int = 0
        private set

    @SerializedName("wait_seconds")
    var waitSeconds: Int? = null
        private set

}
