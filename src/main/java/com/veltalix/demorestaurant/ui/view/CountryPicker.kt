/*
 * Extends the hbb20 country code picker so that tapping it posts a ChangeCountyEvent on the
 * default EventBus instead of opening the library's own selection dialog. The overload that takes
 * a country code opens nothing at all.
 */
package com.veltalix.demorestaurant.ui.view

import android.content.Context
import android.util.AttributeSet
import com.veltalix.demorestaurant.data.event.ChangeCountyEvent
import com.hbb20.CountryCodePicker
import org.greenrobot.eventbus.EventBus

class CountryPicker : CountryCodePicker {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun launchCountrySelectionDialog() {

        // The event carries no data. Whatever reacts to the tap must subscribe to this event type.
        EventBus.getDefault().post(ChangeCountyEvent())
    }

    override fun launchCountrySelectionDialog(countryNameCode: String) {
        // Intentionally does nothing
    }
}
