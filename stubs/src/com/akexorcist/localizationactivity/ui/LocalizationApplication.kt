// Stand-in for com.akexorcist.localizationactivity.ui.LocalizationApplication of the Localization
// Activity library (no registry serves it): only what ClientApp.kt uses (the default language and
// the base context set to the chosen language).
package com.akexorcist.localizationactivity.ui

import android.app.Application
import android.content.Context
import com.akexorcist.localizationactivity.core.LocalizationApplicationDelegate
import java.util.Locale

abstract class LocalizationApplication : Application() {

    private val localizationDelegate = LocalizationApplicationDelegate()

    /** The language of the app until the user picks another. */
    abstract fun getDefaultLanguage(): Locale

    override fun attachBaseContext(base: Context) {
        localizationDelegate.setDefaultLanguage(base, getDefaultLanguage())
        super.attachBaseContext(localizationDelegate.attachBaseContext(base))
    }
}
