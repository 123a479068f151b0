/*
 * Robolectric tests of InputMask: laying digits into a phone mask, the cursor position after
 * typing and deleting, and picking the shortest country mask that holds the digits.
 */
package com.veltalix.demorestaurant.util

import android.text.Selection
import android.text.SpannableStringBuilder
import com.veltalix.demorestaurant.data.model.Country
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InputMaskTest {

    /**
     * Each '#' is one digit place, ten in all, and empty places show as '_'.
     */
    private val mask = "+7 (###) ###-##-##"

    /**
     * An edited text with its cursor set, as afterTextChanged would receive it.
     */
    private fun edit(text: String, cursor: Int) =
        SpannableStringBuilder(text).also { Selection.setSelection(it, cursor) }

    @Test
    fun phoneIsLaidIntoTheCountryMask() {
        // The leading 7 of the digits matches the fixed "+7", and the other ten digits fill the
        // ten places.
        assertEquals("+7 (900) 123-45-67", InputMask(mask, "79001234567").newText)
        val empty = InputMask(mask, "")
        assertEquals("+7 (___) ___-__-__", empty.newText)
        // Index 4 is the first '_', just after "+7 (".
        assertEquals(4, empty.getSelection(empty.newText))

        // typing a digit at the first empty place fills it and moves the cursor past it
        val typing = InputMask(mask, "79")
        // The edit inserted '9' at index 4, leaving the cursor at 5.
        val typed = typing.afterTextChangedSetText("+7 (___) ___-__-__", edit("+7 (9___) ___-__-__", 5))
        assertEquals("+7 (9__) ___-__-__", typed)
        assertEquals(5, typing.afterTextChangedSetSelection(typed))

        // deleting the ")" takes the digit before it with it
        val full = InputMask(mask, "79001234567")
        // With ')' removed and the cursor at 7, the second 0 is dropped. The later digits 1234567
        // move left, leaving the last place empty.
        val deleted = full.afterTextChangedSetText("+7 (900) 123-45-67", edit("+7 (900 123-45-67", 7))
        assertEquals("+7 (901) 234-56-7_", deleted)
        // Index 6 is just after "+7 (90", where the dropped digit stood.
        assertEquals(6, full.afterTextChangedSetSelection(deleted))
    }

    @Test
    fun shortestMaskThatHoldsTheDigitsIsChosen() {
        val countries = listOf("+1 (###) ###-####", "+1 ###-####", "+44 #### ######").map {
            Country("XX").apply { this.mask = it }
        }
        // "1555" fits the seven-place "+1" mask, which is shorter than the ten-place one.
        assertEquals("+1 ___-____", InputMask.getShortestMask("1555", countries))
        // With more digits than seven places hold, the ten-place "+1" mask is chosen.
        assertEquals("+1 (___) ___-____", InputMask.getShortestMask("155512345678", countries))
        // The "+44" mask is chosen by its prefix.
        assertEquals("+44 ____ ______", InputMask.getShortestMask("44", countries))
    }
}
