/*
 * Checks PreferencesHelper's flag rules on the app's real preferences under Robolectric. A flag
 * reads as on only after setPref(true), and turning it off overwrites the earlier value. Plain
 * text stored under a key does not count as on, and a missing key reads as off with empty text.
 */
package com.veltalix.demorestaurant.data

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferencesHelperTest {

    private val helper = PreferencesHelper(RuntimeEnvironment.getApplication())

    @Test
    fun flagsAreOnOnlyForTheStoredOne() {
        helper.setPref("FLAG", true)
        assertTrue(helper.isPrefEnabled("FLAG"))
        // Setting false after true must overwrite the value, not leave the earlier one in place.
        helper.setPref("FLAG", false)
        assertFalse(helper.isPrefEnabled("FLAG"))
        // a raw server value other than "1" and a missing key both read as off
        helper.saveText("RAW", "true")
        assertFalse(helper.isPrefEnabled("RAW"))
        assertFalse(helper.isPrefEnabled("ABSENT"))
        // Missing text reads as an empty string, not as null.
        assertEquals("", helper.getText("ABSENT"))
    }
}
