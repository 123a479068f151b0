// Stand-in for com.akexorcist.localizationactivity.core.OnLocaleChangedListener of the Localization
// Activity library (no registry serves it): the two callbacks ui/base/LocalizationActivity.kt
// implements.
package com.akexorcist.localizationactivity.core

interface OnLocaleChangedListener {
    fun onBeforeLocaleChanged()

    fun onAfterLocaleChanged()
}
