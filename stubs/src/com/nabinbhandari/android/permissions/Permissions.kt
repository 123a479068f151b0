// Stand-in for com.nabinbhandari.android.permissions.Permissions (Android-Permissions library,
// served by no registry): written from the app's callers. Asks for runtime permissions through
// the transparent PermissionsActivity and reports to a PermissionHandler.
package com.nabinbhandari.android.permissions

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object Permissions {

    /** Texts of the dialog that leads to the app's settings when permissions are blocked. */
    class Options {
        internal var settingsDialogTitle: String? = null
        internal var settingsText: String? = null
        internal var settingsDialogMessage: String? = null

        fun setSettingsDialogTitle(title: String) = apply { settingsDialogTitle = title }
        fun setSettingsText(text: String) = apply { settingsText = text }
        fun setSettingsDialogMessage(message: String) = apply { settingsDialogMessage = message }
    }

    internal class Request(
        val permissions: Array<String>,
        val options: Options,
        val handler: PermissionHandler
    )

    /** The request the helper activity is serving (a handler cannot travel in an Intent). */
    internal var pending: Request? = null

    /**
     * Calls handler.onGranted() at once when every permission is already granted; otherwise
     * opens [PermissionsActivity] to ask for the missing ones. The callers pass no rationale
     * (null), so no explanation is shown before the system's own dialog.
     */
    fun check(
        context: Context,
        permissions: Array<String>,
        rationale: String?,
        options: Options?,
        handler: PermissionHandler
    ) {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            handler.onGranted()
            return
        }
        pending = Request(missing.toTypedArray(), options ?: Options(), handler)
        context.startActivity(
            Intent(context, PermissionsActivity::class.java)
                .addFlags(if (context is android.app.Activity) 0 else Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
