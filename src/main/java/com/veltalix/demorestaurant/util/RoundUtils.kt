/*
 * Formats money amounts as strings that always use '.' as the decimal separator. `roundPrice` pads
 * to two decimals through `formatPrice` and strips the fraction when the value is whole;
 * `normalizeCost` does the same to an already-written number string.
 */
package com.veltalix.demorestaurant.util

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.math.abs

object RoundUtils {
    /**
     * Locale.ENGLISH keeps '.' as separator; 3.14159.round() gives "3.14".
     */
    fun Double.round(decimals: Int = 2): String =
        "%.${decimals}f".format(Locale.ENGLISH, this)

    /**
     * Null formats as "0.00"; 5.0 gives "5.00", 0.5 gives "0.50".
     */
    fun formatPrice(cost: Double?): String {
        val formatter = DecimalFormat("#0.00")
        val symbols: DecimalFormatSymbols = DecimalFormatSymbols.getInstance()
        symbols.decimalSeparator = '.'
        formatter.decimalFormatSymbols = symbols
        return formatter.format(cost ?: 0.0)
    }

    /**
     * Only with `allowNull` set does a null cost give null.
     */
    fun formatPrice(cost: Double?, allowNull: Boolean = false): String? {
        if (allowNull && cost == null) return null
        return formatPrice(cost)
    }

    fun roundPrice(price: Double?): String {
        var currentPrice = "0.00"
        price?.let {
            currentPrice = formatPrice(price)

            // 12.0 yields "12.0", decimal part 0, so "12.00" becomes "12"; 12.5 stays "12.50".
            if (decimalPart(price) <= 0) {
                val pointIndex = currentPrice.indexOf(".")
                currentPrice = currentPrice.substring(0, pointIndex)
            }
        }
        return currentPrice
    }

    private fun decimalPart(price: Double): Long {
        val stringPrice = price.toString()
        val pointIndex = stringPrice.indexOf('.')
        return stringPrice.substring(pointIndex + 1, stringPrice.length).toLong()
    }

    fun normalizeCost(input: String): String {
        val value = input.toDouble()
        // "15.0" returns "15"; "15.5" has one decimal and returns "15.50".
        if (abs(value - value.toInt()) <= 0.000000001) return "${value.toInt()}"

        return if (countOfDecimals(input) == 1) "${input}0" else input
    }

    /**
     * Counts characters after the last '.', or 0 without one.
     */
    private fun countOfDecimals(cost: String): Int {
        var i = cost.length - 1
        while (i >= 0) {
            if (cost[i] == '.') return cost.length - i - 1
            i--
        }
        return 0
    }
}
