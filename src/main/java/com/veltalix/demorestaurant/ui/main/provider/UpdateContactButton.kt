/*
 * Shows the contact button only when the detected city has contacts and the SHOW_CALL_BUTTON text
 * is not "2".
 */
package com.veltalix.demorestaurant.ui.main.provider

import com.veltalix.demorestaurant.data.model.tenant.City

fun MainProviderPresenter.updateContactButton(detectedCity: City) = with(viewState) {
    showContactButton(
        show = !detectedCity.contactList.isEmpty() && preferencesHelper.getText("SHOW_CALL_BUTTON") != 2.toString()
    )
}
