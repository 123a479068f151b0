/*
 * Checks the app's themes under Robolectric. Every theme in AppParams.THEMES, plus the stored
 * default, must define each colour attribute as a resource, keep its text pairs readable, and
 * differ from the others. A second test stores one theme and expects the splash screen to come up
 * in it. Colours are read with obtainStyledAttributes on a themed context, the same way screens
 * read them.
 */
package com.veltalix.demorestaurant.ui.base

import android.content.Context
import android.view.ContextThemeWrapper
import androidx.core.graphics.ColorUtils
import com.veltalix.demorestaurant.AppParams
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.StandIn
import com.veltalix.demorestaurant.data.PreferencesHelper
import com.veltalix.demorestaurant.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ThemesTest {

    // LocalizationActivity applies this stored-theme default before any theme is chosen
    private val storedDefault = "2132082705".toInt()

    @Test
    fun everyThemeGivesTheAppColoursAsReadablePairs() {
        // This keeps the stored default and AppParams.DEFAULT_THEME the same value.
        assertEquals(AppParams.DEFAULT_THEME, storedDefault)
        val attrs = intArrayOf(
            R.attr.accent_bg, R.attr.accent_text, R.attr.content_bg, R.attr.content_stroke,
            R.attr.content_stroke2, R.attr.content_stroke3, R.attr.content_text,
            R.attr.map_marker_bg, R.attr.map_marker_text
        )
        val backgrounds = mutableSetOf<Int>()
        // The default is appended so it is checked even if THEMES lacks it. If THEMES already has
        // it, it is checked twice and adds the same key to the set.
        for (theme in AppParams.THEMES.toList() + storedDefault) {
            val a = ContextThemeWrapper(RuntimeEnvironment.getApplication(), theme)
                .obtainStyledAttributes(attrs)
            // screens read these back as colour resources (TypedArray.getResourceId)
            attrs.indices.forEach { assertNotEquals(0, a.getResourceId(it, 0)) }
            val c = attrs.indices.map { a.getColor(it, 0) }
            a.recycle()
            // Contrast ratios run from 1 for the same colour to 21 for black on white. Body text
            // needs 4.5; the accent and marker pairs need 3.0.
            assertTrue(ColorUtils.calculateContrast(c[6], c[2]) >= 4.5) // content_text on content_bg
            assertTrue(ColorUtils.calculateContrast(c[1], c[0]) >= 3.0) // accent_text on accent_bg
            assertTrue(ColorUtils.calculateContrast(c[8], c[7]) >= 3.0) // marker text on marker
            // Accent and background are combined into one key, so equal pairs give equal keys and
            // the set's size counts distinct pairs.
            backgrounds += c[0] * 31 + c[2]
        }
        // the five themes differ in accent or background
        assertEquals(AppParams.THEMES.size, backgrounds.size)
    }

    /**
     * Reads the accent and content background colours from any context and recycles the array
     * after copying them.
     */
    private fun colours(context: Context) = context.obtainStyledAttributes(intArrayOf(R.attr.accent_bg, R.attr.content_bg))
        .run { listOf(getColor(0, 0), getColor(1, 0)).also { recycle() } }

    @Test
    fun screensComeUpInTheStoredTheme() {
        StandIn.server
        val app = RuntimeEnvironment.getApplication()
        // A theme other than the default is chosen, so a screen that ignored the stored value
        // would fail the last assert.
        val chosen = AppParams.THEMES.first { it != storedDefault }
        // The theme's id is saved as text under "theme" before the splash screen is built.
        PreferencesHelper(app).saveText("theme", chosen.toString())
        val screen = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(colours(ContextThemeWrapper(app, chosen)), colours(screen))
        assertNotEquals(colours(ContextThemeWrapper(app, storedDefault)), colours(screen))
    }
}
