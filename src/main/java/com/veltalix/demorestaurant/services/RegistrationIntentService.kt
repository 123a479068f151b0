/*
 * Fetches the Firebase Messaging token on the IntentService worker thread, records it in
 * preferences and announces completion with a local broadcast. On Android O and later it first
 * runs in the foreground behind a silent notification and stops itself afterwards. The token
 * listener fires asynchronously, so the broadcast goes out once the listener is registered rather
 * than after the token is saved.
 */
package com.veltalix.demorestaurant.services

import android.app.IntentService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.FirebaseMessaging
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.PreferencesHelper

class RegistrationIntentService : IntentService(TAG) {

    override fun onHandleIntent(intent: Intent?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Services launched with startForegroundService on O and later must call
            // startForeground soon after they start.
            startForeground(NOTIFICATION_ID, createNotification())
        }

        val prefHelper = PreferencesHelper(applicationContext)

        try {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    // A failed task writes nothing, so any earlier token and flag stay in place.
                    return@addOnCompleteListener
                }
                prefHelper.setPref("is_token_received", true)
                prefHelper.saveText("device_token", task.result)
            }
        } catch (e: Exception) {
            // Only exceptions thrown while requesting the token land here, not failures of the
            // task itself.
            e.printStackTrace()
            prefHelper.setPref("is_token_received", false)
        }

        val registrationComplete = Intent("registrationComplete")
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopSelf()
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun createNotification(): Notification {
        val notBuilder = Notification.Builder(this, CHANNEL_ID)

        val notM = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel name is the resource string followed by " #2"; IMPORTANCE_NONE keeps the
        // notification silent.
        val channel =
                NotificationChannel(CHANNEL_ID, getString(R.string.notifications_service_channel) + " #" + "2",
                        NotificationManager.IMPORTANCE_NONE)

        channel.enableLights(false)
        channel.lightColor = Color.RED
        channel.enableVibration(false)
        notM.createNotificationChannel(channel)

        notBuilder.setSmallIcon(R.mipmap.push)
        notBuilder.setContentText(getString(R.string.service_registration_text))
        return notBuilder.build()
    }

    companion object {
        private const val TAG = "RegIntentService"
        private const val NOTIFICATION_ID = 10
        private const val CHANNEL_ID = "channel for firebase registration service"
    }
}
