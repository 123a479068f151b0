// Stand-in for com.akexorcist.localizationactivity.core.LocalizationActivityDelegate of the
// Localization Activity library (no registry serves it): only what ui/base/LocalizationActivity.kt
// calls. The chosen language is kept in SharedPreferences, put on the activity's configuration and
// contexts, and a change recreates the activity and is reported to the listeners.
package com.akexorcist.localizationactivity.core

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import java.util.Locale
import java.util.WeakHashMap

class LocalizationActivityDelegate(private val activity: Activity) {

    private val listeners = ArrayList<OnLocaleChangedListener>()

    /** The language this activity was created in. */
    private var language: Locale? = null

    /** Contexts already set to [language], by the context they were made from. */
    private val localizedContexts = WeakHashMap<Context, Context>()

    fun addOnLocaleChangedListener(listener: OnLocaleChangedListener) {
        listeners.add(listener)
    }

    fun onCreate() {
        language = LanguageSetting.getLanguage(activity)
        val intent = activity.intent
        if (intent != null && intent.getBooleanExtra(KEY_LOCALE_CHANGED, false)) {
            intent.removeExtra(KEY_LOCALE_CHANGED)
            listeners.forEach { it.onAfterLocaleChanged() }
        }
    }

    /** A language chosen in another activity meanwhile rebuilds this one in it. */
    fun onResume(context: Context) {
        val created = language ?: return
        if (created != LanguageSetting.getLanguage(context)) recreate()
    }

    fun setLanguage(context: Context, language: String) = setLanguage(context, Locale(language))

    fun setLanguage(context: Context, language: String, country: String) =
        setLanguage(context, Locale(language, country))

    /** Switches this activity when [locale] differs from the language it was created in. */
    fun setLanguage(context: Context, locale: Locale) {
        if (locale == language) return
        listeners.forEach { it.onBeforeLocaleChanged() }
        LanguageSetting.setLanguage(context, locale)
        recreate()
    }

    fun getLanguage(context: Context): Locale = LanguageSetting.getLanguage(context)

    /** The configuration to override the activity's with, so its resources use the language. */
    fun updateConfigurationLocale(context: Context): Configuration =
        LanguageSetting.configurationWith(context.resources.configuration, getLanguage(context))

    fun getApplicationContext(context: Context): Context {
        val locale = language ?: return LanguageSetting.applyTo(context)
        return localizedContexts.getOrPut(context) { LanguageSetting.applyTo(context, locale) }
    }

    /** [resources] set back to the language when something (a WebView, for one) reset them. */
    fun getResources(resources: Resources): Resources {
        val locale = language ?: return resources
        if (LanguageSetting.localeOf(resources.configuration) != locale) {
            @Suppress("DEPRECATION")
            resources.updateConfiguration(
                LanguageSetting.configurationWith(resources.configuration, locale),
                resources.displayMetrics
            )
        }
        return resources
    }

    private fun recreate() {
        language = null
        localizedContexts.clear()
        activity.intent?.putExtra(KEY_LOCALE_CHANGED, true)
        activity.recreate()
    }

    private companion object {
        const val KEY_LOCALE_CHANGED = "activity_locale_changed"
    }
}
