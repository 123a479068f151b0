/*
 * Base activity that applies a stored theme and a locale delegate to its subclasses. onCreate
 * registers with the delegate and sets the style id stored under "theme" before the superclass
 * runs. It then resolves three theme colors and uses the background color to style the system
 * bars. onResume recreates the activity when the stored theme differs from the one captured at
 * creation. Context, resources and configuration lookups are routed through the delegate so they
 * reflect the chosen language.
 */
package com.veltalix.demorestaurant.ui.base

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowInsetsControllerCompat
import com.akexorcist.localizationactivity.core.LocalizationActivityDelegate
import com.akexorcist.localizationactivity.core.OnLocaleChangedListener
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.PreferencesHelper
import com.veltalix.demorestaurant.ui.tracking.TrackingActivity
import com.veltalix.demorestaurant.util.ui.UiUtils
import com.veltalix.demorestaurant.util.ui.getColorFromAttr
import org.koin.android.ext.android.inject
import java.util.Locale

abstract class LocalizationActivity : AppCompatActivity, OnLocaleChangedListener {
    val preferencesHelper by inject<PreferencesHelper>()
    var primaryColor = 0
    var secondaryColor = 0
    var backgroundColor = 0

    constructor() : super()
    constructor(contentLayoutId: Int) : super(contentLayoutId)

    private val localizationDelegate: LocalizationActivityDelegate by lazy { LocalizationActivityDelegate(this) }


    // Stored theme is a style resource id kept as a string
    private var currTheme = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        localizationDelegate.addOnLocaleChangedListener(this)
        localizationDelegate.onCreate()
        // This snapshot is what onResume compares against to detect a theme change made elsewhere.
        currTheme = preferencesHelper.getText("theme", "2132082705")
        // setTheme runs before super.onCreate so views inflated afterwards use this style; toInt
        // throws if the stored text is not numeric.
        setTheme(preferencesHelper.getText("theme", "2132082705").toInt())
        super.onCreate(savedInstanceState)
        // Colors are read after the theme is set, so these attributes resolve against the chosen
        // style.
        primaryColor = this.getColorFromAttr(R.attr.content_text)
        secondaryColor = this.getColorFromAttr(R.attr.content_stroke)
        backgroundColor = this.getColorFromAttr(R.attr.content_bg)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // A light background, where isColorDark returns false, sets the light-appearance flag,
        // giving dark navigation bar icons.
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightNavigationBars =
            !UiUtils.isColorDark(backgroundColor)
        // TrackingActivity instances keep their own status bar appearance and color; all other
        // subclasses get bars matched to the background.
        if (this !is TrackingActivity) {
            WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars =
                !UiUtils.isColorDark(backgroundColor)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                window.statusBarColor = backgroundColor
        }
    }

    override fun onResume() {
        super.onResume()
        localizationDelegate.onResume(this)
        // After recreate, onCreate runs again and applies the newly stored style.
        if (currTheme != preferencesHelper.getText("theme", "2132082705")){
            currTheme = preferencesHelper.getText("theme", "2132082705")
            recreate()
        }
    }

    override fun getTheme(): Resources.Theme {
        val t = super.getTheme()
        // Each call overlays the stored style on the base theme with force set to true, so its
        // attributes replace any already present.
        t.applyStyle(preferencesHelper.getText("theme", "2132082705").toInt(), true)
        return t
    }


    override fun attachBaseContext(newBase: Context) {
        // The locale configuration has to be applied before the base context is attached for it to
        // take effect.
        applyOverrideConfiguration(localizationDelegate.updateConfigurationLocale(newBase))
        super.attachBaseContext(newBase)
    }

    override fun getBaseContext(): Context {
        return localizationDelegate.getApplicationContext(super.getBaseContext())
    }

    override fun getApplicationContext(): Context {
        return localizationDelegate.getApplicationContext(super.getApplicationContext())
    }

    override fun getResources(): Resources {
        return localizationDelegate.getResources(super.getResources())
    }

    /**
     * These overloads forward to the delegate, which handles switching the locale for this
     * activity.
     */
    fun setLanguage(language: String) {
        localizationDelegate.setLanguage(this, language)
    }

    fun setLanguage(language: String, country: String) {
        localizationDelegate.setLanguage(this, language, country)
    }

    fun setLanguage(locale: Locale) {
        localizationDelegate.setLanguage(this, locale)
    }

    fun getCurrentLanguage(): Locale {
        return localizationDelegate.getLanguage(this)
    }

    /**
     * Empty listener hooks; subclasses may override them to act around a locale change.
     */
    override fun onBeforeLocaleChanged() {}

    override fun onAfterLocaleChanged() {}
}
