/*
 * Signs a client in, then adds, renames and deletes a saved address through OwnAddressActivity and
 * AddressEditActivity, with each change made at the server. The list screen's presenter is what
 * every step checks. The edit screens finish once their server call is done, and the list is
 * reloaded by calling getClientOwnAddresses before each later check.
 */
package com.veltalix.demorestaurant.ui.own_addresses

import android.content.Intent
import android.os.Parcelable
import androidx.appcompat.widget.Toolbar
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.ui.dialog.autocomplete.AutocompleteDialog
import com.veltalix.demorestaurant.ui.other.AppFlow
import com.veltalix.demorestaurant.ui.own_addresses.address_edit.AddressEditActivity
import com.veltalix.demorestaurant.waitFor
import kotlinx.android.synthetic.main.activity_edit_address.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OwnAddressActivityTest {

    /**
     * Starts the edit screen for the given address, passed as a Parcelable under the canonical
     * name of the Address class as the extra key.
     */
    private fun editScreen(list: OwnAddressActivity, address: Address) = Robolectric.buildActivity(AddressEditActivity::class.java,
        Intent(list, AddressEditActivity::class.java).putExtra(Address::class.java.canonicalName, address as Parcelable)).setup().get()

    @Test
    fun `an own address is added, edited and deleted at the server`() {
        AppFlow.startApp(signedIn = true)
        val list = Robolectric.buildActivity(OwnAddressActivity::class.java).setup().get()
        // Only entries with use type SAVED are the client's own addresses, and only those are
        // counted here.
        val saved = { list.presenter.addressList.filter { it.useType == "SAVED" } }
        // The signed-in client's list starts with two entries and none of them is SAVED, so after
        // the delete it is back to the same two.
        waitFor("the list") { list.presenter.addressList.size == 2 }
        list.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_add_address, 0)
        waitFor("the search") { list.supportFragmentManager.fragments.any { it is AutocompleteDialog } }
        val search = list.supportFragmentManager.fragments.filterIsInstance<AutocompleteDialog>().first()
        // a place picked without a street is kept with its label as the street
        search.listener!!.onAddressSelected(Address("Riverton", "", "", "", "", "55.75", "37.62", "Central park"), 0)
        waitFor("the new address") { saved().size == 1 }
        assertEquals("Central park", saved()[0].street)

        val edit = editScreen(list, saved()[0])
        edit.ed_name.setText("Dacha")
        edit.cv_save.performClick()
        // isFinishing turns true once the edit screen closes itself after the save.
        waitFor("the update") { edit.isFinishing }
        // The list is refreshed by hand, then awaited until its single SAVED entry carries the new
        // name in its comment field.
        list.presenter.getClientOwnAddresses()
        waitFor("the edited name") { saved().singleOrNull()?.comment == "Dacha" }

        val remove = editScreen(list, saved()[0])
        // The remove action is fired through the toolbar menu, as a tap on it would.
        remove.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_remove_address, 0)
        waitFor("the deletion") { remove.isFinishing }
        list.presenter.getClientOwnAddresses()
        // Both conditions together: the SAVED entry is gone and the two starting entries remain.
        waitFor("the list without it") { saved().isEmpty() && list.presenter.addressList.size == 2 }
    }
}
