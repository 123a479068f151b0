/*
 * Checks input text: an email against Android's address pattern, and a string made only of ASCII
 * digits.
 */
package com.veltalix.demorestaurant.util

import android.text.TextUtils
import android.util.Patterns

fun isEmailValid(target: CharSequence): Boolean =
    !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches()

fun isStringContainOnlyDigits(text: String) = text.matches("[0-9]+".toRegex())
