package com.veltalix.demorestaurant.ui.shop.checkout

import androidx.appcompat.widget.SwitchCompat
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Passenger
import com.veltalix.demorestaurant.ui.dialog.passenger.SelectPassengerDialog

class PassengerSelectedListener(private val activity: ShopCheckoutActivity): SelectPassengerDialog.OnPassengerSelectedListener {
    override fun onSelected(passenger: Passenger) {
        // The dialog always hands over a passenger, so the switch turns on before the presenter
        // is updated.
        activity.findViewById<SwitchCompat>(R.id.sw_passenger).isChecked = passenger != null

        activity.presenter.updatePassenger(passenger)
    }
}
