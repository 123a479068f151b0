// Stand-in for the helper activity of the Android-Permissions library (served by no registry):
// a transparent activity that asks for the permissions of Permissions.check and reports back.
package com.nabinbhandari.android.permissions

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.core.app.ActivityCompat

/**
 * Serves the request left in Permissions.pending: when every permission was asked before and the
 * system offers no rationale, it reports them blocked and shows the settings dialog unless
 * onBlocked returns true; otherwise it marks them asked in its preferences, requests them, and
 * sorts the result into granted, denied or just blocked. done() clears the pending request and
 * finishes.
 */
class PermissionsActivity : Activity() {

    private var request: Permissions.Request? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val request = Permissions.pending
        if (request == null) {
            finish()
            return
        }
        this.request = request
        if (savedInstanceState != null) return // the system dialog is already up again

        val prefs = getSharedPreferences(PREFS, MODE_PRIVATE)
        // Asked before and no rationale wanted: the system would refuse without asking.
        val blocked = request.permissions.filter {
            prefs.getBoolean(it, false) && !ActivityCompat.shouldShowRequestPermissionRationale(this, it)
        }
        if (blocked.size == request.permissions.size) {
            if (!request.handler.onBlocked(this, ArrayList(blocked))) showSettingsDialog(request, blocked)
            else done()
            return
        }
        prefs.edit().apply { request.permissions.forEach { putBoolean(it, true) } }.apply()
        ActivityCompat.requestPermissions(this, request.permissions, REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val request = request ?: return done()
        val denied = ArrayList(permissions.filterIndexed { i, _ ->
            grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED
        })
        done()
        when {
            // An empty result means the request was interrupted: nothing was granted.
            permissions.isEmpty() -> request.handler.onDenied(this, ArrayList(request.permissions.toList()))
            denied.isEmpty() -> request.handler.onGranted()
            else -> {
                val justBlocked = ArrayList(denied.filter { !ActivityCompat.shouldShowRequestPermissionRationale(this, it) })
                if (justBlocked.isEmpty()) request.handler.onDenied(this, denied)
                else request.handler.onJustBlocked(this, justBlocked, denied)
            }
        }
    }

    private fun showSettingsDialog(request: Permissions.Request, blocked: List<String>) {
        val options = request.options
        AlertDialog.Builder(this)
            .setTitle(options.settingsDialogTitle)
            .setMessage(options.settingsDialogMessage)
            .setPositiveButton(options.settingsText ?: getString(android.R.string.ok)) { _, _ ->
                startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
                )
                done()
            }
            .setNegativeButton(android.R.string.cancel) { _, _ ->
                done()
                request.handler.onDenied(this, ArrayList(blocked))
            }
            .setOnCancelListener {
                done()
                request.handler.onDenied(this, ArrayList(blocked))
            }
            .show()
    }

    private fun done() {
        if (Permissions.pending === request) Permissions.pending = null
        finish()
    }

    private companion object {
        const val REQUEST_CODE = 6739
        const val PREFS = "permissions_asked"
    }
}
