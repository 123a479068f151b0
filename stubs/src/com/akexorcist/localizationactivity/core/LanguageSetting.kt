// Part of the stand-in for the Localization Activity library (no registry serves it): where the
// chosen language is kept (SharedPreferences) and how it is put on a context, shared by the
// activity and application delegates.
package com.akexorcist.localizationactivity.core

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList
import java.util.Locale

internal object LanguageSetting {
    private const val PREFERENCES = "localization_activity"
    private const val KEY_LANGUAGE = "language"
    private const val KEY_DEFAULT_LANGUAGE = "default_language"

    private fun preferences(context: Context) =
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /** The language set by the user, else the application's default, else the device's. */
    fun getLanguage(context: Context): Locale {
        val preferences = preferences(context)
        val tag = preferences.getString(KEY_LANGUAGE, null)
            ?: preferences.getString(KEY_DEFAULT_LANGUAGE, null)
        return if (tag.isNullOrEmpty()) Locale.getDefault() else Locale.forLanguageTag(tag)
    }

    fun setLanguage(context: Context, locale: Locale) {
        preferences(context).edit().putString(KEY_LANGUAGE, locale.toLanguageTag()).apply()
    }

    fun setDefaultLanguage(context: Context, locale: Locale) {
        preferences(context).edit().putString(KEY_DEFAULT_LANGUAGE, locale.toLanguageTag()).apply()
    }

    fun localeOf(configuration: Configuration): Locale =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) configuration.locales[0]
        else @Suppress("DEPRECATION") configuration.locale

    /** A copy of [configuration] that names [locale] as its only language. */
    fun configurationWith(configuration: Configuration, locale: Locale): Configuration =
        Configuration(configuration).apply {
            setLocale(locale)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) setLocales(LocaleList(locale))
        }

    /** [context] itself when it already speaks the chosen language, else a copy that does. */
    fun applyTo(context: Context, locale: Locale = getLanguage(context)): Context {
        val configuration = context.resources.configuration
        return if (localeOf(configuration) == locale) context
        else context.createConfigurationContext(configurationWith(configuration, locale))
    }
}
