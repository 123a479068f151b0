/*
 * Holds nullable download links for each platform, one for Android and one for iOS.
 */
package com.veltalix.demorestaurant.data.network.response.tenant

data class DownloadLinksResult(
    var android: String? = null,
    var ios: String? = null
)
