/*
 * Sets up process-wide services when the Android application starts, and keeps a few in-memory
 * values that the whole app shares. Before onCreate, attachBaseContext wraps the base context
 * through the localization delegate so resources follow the chosen locale, with Russian as the
 * default. onCreate first sets TLS 1.2 as the default context and updates the security provider.
 * It then initializes Firebase, starts Koin with the app and activity modules, and plants a debug
 * logger. Last, it records the installed flag through PreferencesHelper and, when map type 3 is
 * configured, gives MapKit its key.
 */
package com.veltalix.demorestaurant

import android.content.Context
import android.os.StrictMode
import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDex
import com.akexorcist.localizationactivity.core.LocalizationApplicationDelegate
import com.akexorcist.localizationactivity.ui.LocalizationApplication
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller
import com.google.firebase.FirebaseApp
import com.veltalix.demorestaurant.data.PreferencesHelper
import com.veltalix.demorestaurant.data.const_.AppConstants.PREF_APP_WAS_INSTALLED
import com.veltalix.demorestaurant.data.model.shop.OrderExternalParams
import com.veltalix.demorestaurant.di.activityModules
import com.veltalix.demorestaurant.di.appModules
import com.yandex.mapkit.MapKitFactory
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import timber.log.Timber
import java.security.NoSuchAlgorithmException
import java.util.ArrayList
import java.util.Locale
import javax.net.ssl.SSLContext

class ClientApp : LocalizationApplication() {

    private val localizationDelegate = LocalizationApplicationDelegate()
    /**
     * These flags live only in memory, so they go back to false whenever the process is restarted.
     */
    var greetingsScreenWasShown        = false
    var locationPermissionsWereRequested = false
    val chatUnreadList: MutableList<String> = ArrayList()

    override fun onCreate() {
        super.onCreate()
        val context = this
        val preferencesHelper = PreferencesHelper(context)

        // Runs before Firebase and Koin start, so clients created later in this method find the
        // new default context and provider already in place.
        initializeSSLContext()

        FirebaseApp.initializeApp(context)

        startKoin {
            androidContext(this@ClientApp)
            // Koin must be running before any component resolves dependencies, and the two module
            // lists are joined into one list here.
            modules( appModules + activityModules )
        }

        setupTimber()

        // Written on every launch and stored by setPref as the string "1", not as a boolean.
        preferencesHelper.setPref( PREF_APP_WAS_INSTALLED, true )
        // 3 — Yandex map type
        if ( AppParams.MAPS.contains( 3 ) ){
            MapKitFactory.setApiKey( AppParams.YANDEX_MAPKIT_KEY )
        }
    }

    override fun onTerminate() {
        stopKoin()
        super.onTerminate()
    }

    private fun initializeSSLContext() {
        try {
            val sslContext = SSLContext.getInstance("TLSv1.2")
            // Passing null for all three arguments makes the context use the platform default key
            // managers, trust managers and random source.
            sslContext.init(null, null, null)
            // From here on, SSLContext.getDefault returns this context for the rest of the
            // process.
            SSLContext.setDefault(sslContext)
        } catch (e: NoSuchAlgorithmException) {
            Timber.e("NoSuchAlgorithmException when turned on TLSv1.2")
            e.printStackTrace()
        }
        // Each failure below is only logged, and startup goes on with whichever provider is
        // already installed.
        try {
            ProviderInstaller.installIfNeeded(this)
        } catch (e: GooglePlayServicesRepairableException) {
            e.printStackTrace()
            Timber.e("GooglePlayServicesRepairableException")
        } catch (e: GooglePlayServicesNotAvailableException) {
            e.printStackTrace()
            Timber.e("Google Play Services not available when provider installing")
        }


    }

    private fun setupTimber() {
        // The debug tree is planted with no build check, so Timber output reaches Logcat in every
        // build.
        Timber.plant(Timber.DebugTree())
    }

    private fun enableStrictMode() {
        StrictMode.setThreadPolicy( StrictMode.ThreadPolicy.Builder()
            .detectAll()
            .penaltyLog()
            .build())
    }

    override fun attachBaseContext(base: Context) {
        // The delegate returns a context that carries the stored locale, and MultiDex is installed
        // after super so it has an attached context to work with.
        super.attachBaseContext(localizationDelegate.attachBaseContext(base))
        MultiDex.install(this)
    }

    override fun getDefaultLanguage(): Locale {
        return Locale("ru")
    }

    fun setDefaultLanguage(locale: Locale) {
        localizationDelegate.setDefaultLanguage(this, locale)
    }

    companion object {
        init {
            // Runs once when the class is loaded, so the setting is in place before any activity
            // inflates vector drawables from resources.
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }

    var externalParams: OrderExternalParams? = null
}
