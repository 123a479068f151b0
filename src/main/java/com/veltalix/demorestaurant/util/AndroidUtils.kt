/*
 * Checks whether another app is installed and builds an intent that opens an app's Play Store
 * page. The constants are package names of messaging apps to pass to these checks.
 */
package com.veltalix.demorestaurant.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

object AndroidUtils {

    const val APP_PACKAGE_WHATSAPP: String = "com.whatsapp"
    const val APP_PACKAGE_VIBER: String = "com.viber.voip"
    const val APP_PACKAGE_TELEGRAM: String = "org.telegram.messenger"
    const val APP_PACKAGE_TELEGRAM_X: String = "org.thunderdog.challegram"

    fun isAppAvailable(context: Context, appName: String): Boolean {
        val pm = context.packageManager
        return try {
            // Only NameNotFoundException is treated as "not installed"; any other exception
            // propagates to the caller.
            pm.getPackageInfo(appName, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun getMarketIntent(packageName: String): Intent {
        // The package name is inserted into the web store URL without encoding.
        return Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
    }
}
