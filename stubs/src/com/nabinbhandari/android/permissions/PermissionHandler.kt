// Stand-in for com.nabinbhandari.android.permissions.PermissionHandler (Android-Permissions
// library, served by no registry): written from the app's callers.
package com.nabinbhandari.android.permissions

import android.content.Context

/** Told how a [Permissions.check] ended. */
abstract class PermissionHandler {

    /** All the asked permissions are granted (at once when they already were). */
    abstract fun onGranted()

    /** Some permissions were refused; the system may still ask for them again. */
    open fun onDenied(context: Context?, deniedPermissions: ArrayList<String>?) {}

    /**
     * Some permissions were refused before and the system no longer asks for them. Returning
     * false lets [Permissions] offer the app's settings screen (texts from [Permissions.Options]).
     */
    open fun onBlocked(context: Context?, blockedList: ArrayList<String>?): Boolean = false

    /** Refused just now with "don't ask again": the system will not ask for these any more. */
    open fun onJustBlocked(
        context: Context?,
        justBlockedList: ArrayList<String>?,
        deniedPermissions: ArrayList<String>?
    ) {
        onDenied(context, deniedPermissions)
    }
}
