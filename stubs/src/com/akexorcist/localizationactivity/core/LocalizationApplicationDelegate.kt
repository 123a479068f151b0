// Stand-in for com.akexorcist.localizationactivity.core.LocalizationApplicationDelegate of the
// Localization Activity library (no registry serves it): only what ClientApp.kt and the stand-in
// LocalizationApplication call.
package com.akexorcist.localizationactivity.core

import android.content.Context
import java.util.Locale

class LocalizationApplicationDelegate {

    /** The language used while the user has chosen none. */
    fun setDefaultLanguage(context: Context, locale: Locale) {
        LanguageSetting.setDefaultLanguage(context, locale)
    }

    /** The base context to attach: [context] set to the chosen language. */
    fun attachBaseContext(context: Context): Context = LanguageSetting.applyTo(context)
}
