/*
 * Starts the app. The presenter, made through Koin, runs its start-up once, and its view commands
 * either open the screen it prepares and close the splash, or open the store page. When no push
 * token exists, RegistrationIntentService is started; its local "registrationComplete" broadcast
 * makes the activity send the saved "device_token" through the presenter.
 */
package com.veltalix.demorestaurant.ui.splash

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.veltalix.demorestaurant.services.RegistrationIntentService
import com.veltalix.demorestaurant.ui.base.MvpLocalizedCompatActivity
import moxy.ktx.moxyPresenter
import org.koin.android.ext.android.get

/**
 * The launcher screen: the presenter loads the profile, settings and cities, then picks the next
 * screen. A push token that RegistrationIntentService receives is handed on to the server.
 */
class SplashActivity : MvpLocalizedCompatActivity(), SplashView {

    private val presenter by moxyPresenter { get<SplashPresenter>() }

    private val registrationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            presenter.updatePushTokenRequest(preferencesHelper.getText("device_token"))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before the service can be started, so its broadcast is not missed; it is
        // unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(registrationReceiver, IntentFilter("registrationComplete"))
        if (!presenter.checkTokenExist())
            startService(Intent(this, RegistrationIntentService::class.java))
        // Only on first creation; a recreated activity gets the same Moxy presenter, which must
        // not be started again.
        if (savedInstanceState == null) presenter.init()
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver)
        super.onDestroy()
    }

    override fun nextActivity() {
        startActivity(presenter.prepareNextActivity(this))
        // Finished so that Back does not return to the splash.
        finish()
    }

    override fun openPlayStorePage() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
    }
}
