/*
 * Derives a device identifier string from ANDROID_ID, the OS release and the device model.
 */
package com.veltalix.demorestaurant.util

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import java.util.UUID

class GenUDID {
    companion object {
        @SuppressLint("HardwareIds")
        fun getUDID(context: Context): String {
            val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            // Int hashes are sign-extended to Long, and an OS release change alters the low half
            // and so the identifier.
            val deviceUUID = UUID(
                androidId.hashCode().toLong(),
                Build.VERSION.RELEASE.hashCode().toLong() or Build.MODEL.hashCode().toLong()
            )
            return deviceUUID.toString()
        }
    }
}
