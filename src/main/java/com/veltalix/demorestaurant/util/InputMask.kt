package com.veltalix.demorestaurant.util

import android.text.Editable
import android.text.Selection
import com.veltalix.demorestaurant.data.model.Country
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * A phone number laid into a mask such as "+7 (___) ___-__-__" (the country list writes the
 * places as '#'): the digits of the mask are the fixed dialing code, each '_' or '#' takes one
 * digit of the number, everything else stays as written. Places not yet typed show '_', so the
 * text is always as long as the mask.
 */
class InputMask(private val mask: String, text: String) : KoinComponent {

    /**
     * Resolved by Koin only on first use, and only getShortestMask uses it.
     */
    private val profileRepository: ProfileRepository by inject()

    /** The mask's own digits, e.g. "7" for "+7 (___) ___-__-__". */
    private val code = mask.filter { it.isDigit() }

    /** Where the number's digits go in the text. */
    private val places = mask.indices.filter { isPlace(mask[it]) }

    /** How many of the number's digits stood before the cursor after the last edit. */
    private var digitsBeforeCursor = 0

    var newText: String = format(placeDigits(text))
        private set

    /** The mask among [countryCode]'s that fits [phone]: see the companion's getShortestMask. */
    fun getShortestMask(phone: String, countryCode: String): String =
        getShortestMask(phone, profileRepository.getCountryListByCode(countryCode)?.filterNotNull() ?: listOf())

    /**
     * The text after an edit of [before] that made [editable]. Deleting a character of the mask
     * (a bracket, a dash, a space, an empty place) takes the digit in front of it with it, since
     * the mask's characters would only come back.
     */
    fun afterTextChangedSetText(before: String, editable: Editable): String {
        val after = editable.toString()
        var digits = placeDigits(after)
        // No selection (-1) counts as the cursor at the end.
        val cursor = Selection.getSelectionEnd(editable).let { if (it < 0) after.length else it }
        digitsBeforeCursor = placeDigits(after.substring(0, cursor.coerceAtMost(after.length)), false).length
        // Shorter text with the same digits means only a mask character was deleted. The digit in
        // front of the first changed position is removed instead.
        if (after.length < before.length && digits == placeDigits(before)) {
            val cut = before.indices.firstOrNull { it >= after.length || before[it] != after[it] } ?: after.length
            val digitsBeforeCut = placeDigits(before.substring(0, cut), false).length
            // With no digit before the cut, as for the bracket before the first digit, the mask
            // simply comes back.
            if (digitsBeforeCut > 0) {
                // Backspace on ")" of "+7 (912) 34_-__-__" gives "+7 (913) 4__-__-__", with the
                // cursor at 6, after "91".
                digits = digits.removeRange(digitsBeforeCut - 1, digitsBeforeCut)
                digitsBeforeCursor = digitsBeforeCut - 1
            }
        }
        newText = format(digits)
        return newText
    }

    /** Where the cursor goes in [newText]: right after the digit that was edited. */
    fun afterTextChangedSetSelection(newText: String): Int {
        // Zero digits put the cursor on the first place. With no places at all, it goes to the
        // end.
        val filled = digitsBeforeCursor.coerceIn(0, places.size)
        val position = if (filled == 0) places.firstOrNull() ?: newText.length else places[filled - 1] + 1
        return position.coerceAtMost(newText.length)
    }

    /** The first empty place of [text], or its end when every place is filled. */
    fun getSelection(text: String): Int =
        text.indexOf(EMPTY_PLACE).let { if (it < 0) text.length else it }

    /**
     * The digits of [text] that fill the places: without the dialing code when they start with it
     * (or are only a part of it), at most as many as there are places.
     */
    private fun placeDigits(text: String, limit: Boolean = true): String {
        val digits = text.filter { it.isDigit() }
        val number = when {
            // Leading digits equal to the code are always taken as the code, even when the number
            // itself starts with them.
            digits.startsWith(code) -> digits.substring(code.length)
            code.startsWith(digits) -> ""
            else -> digits
        }
        return if (limit) number.take(places.size) else number
    }

    /**
     * Mask "+7 (___) ___-__-__" with digits "91234" gives "+7 (912) 34_-__-__".
     */
    private fun format(digits: String): String {
        val text = StringBuilder(mask.length)
        var next = 0
        for (char in mask) {
            text.append(if (isPlace(char)) digits.getOrElse(next++) { EMPTY_PLACE } else char)
        }
        return text.toString()
    }

    companion object {
        /**
         * Also a place marker, so a formatted text reads back as places.
         */
        private const val EMPTY_PLACE = '_'

        private fun isPlace(char: Char) = char == '_' || char == '#'

        /**
         * Of the [countries]' masks whose dialing code agrees with the digits of [phone], the
         * shortest that holds them all (or the longest, if none does), with its places written
         * '_'. A country code can have masks of several lengths, so the one chosen changes as
         * digits are typed.
         */
        fun getShortestMask(phone: String, countries: List<Country>): String {
            val digits = phone.filter { it.isDigit() }
            val masks = countries.mapNotNull { it.mask }.filter { it.isNotBlank() }
            val matching = masks.filter {
                val code = it.filter(Char::isDigit)
                // A code agrees if it starts the digits or the digits start it. An empty phone
                // agrees with every code.
                digits.startsWith(code) || code.startsWith(digits)
            }.ifEmpty { masks }
            val capacity = { mask: String -> mask.count { it.isDigit() || isPlace(it) } }
            // Capacity counts code digits and places. With capacities 10 and 12, both 11 digits
            // and 13 digits pick the 12 mask.
            val mask = matching.filter { capacity(it) >= digits.length }.minByOrNull(capacity)
                ?: matching.maxByOrNull(capacity)
                ?: return ""
            return mask.replace('#', EMPTY_PLACE)
        }
    }
}
