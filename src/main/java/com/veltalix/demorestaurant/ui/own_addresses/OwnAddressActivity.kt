/*
 * Lists the client's own addresses and lets them add or edit one. Each start and each
 * pull-to-refresh asks the presenter to reload the list. The view callbacks showScreenState and
 * showAddressList update the spinner, the loading overlay and the adapter from
 * presenter.addressList. Tapping a FAKE entry opens an autocomplete dialog that creates a new
 * address with that entry's type, and any other entry opens AddressEditActivity. The menu's add
 * action creates an address of type other through the same kind of dialog. A new dialog is opened
 * only while no earlier one is showing.
 */
package com.veltalix.demorestaurant.ui.own_addresses

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.ui.base.MvpLocalizedCompatActivity
import com.veltalix.demorestaurant.ui.dialog.autocomplete.AutocompleteDialog
import com.veltalix.demorestaurant.ui.own_addresses.address_edit.AddressEditActivity
import com.veltalix.demorestaurant.ui.own_addresses.list.OwnAddressAdapter
import com.veltalix.demorestaurant.util.isNotShowing
import com.veltalix.demorestaurant.util.show
import com.veltalix.demorestaurant.util.ui.UiUtils
import kotlinx.android.synthetic.main.activity_own_addresses.*
import moxy.ktx.moxyPresenter
import org.koin.android.ext.android.getKoin

class OwnAddressActivity : MvpLocalizedCompatActivity(R.layout.activity_own_addresses), OwnAddressView {
	
	val presenter by moxyPresenter<OwnAddressPresenter> {
		getKoin().scopeRegistry.rootScope.get(OwnAddressPresenter::class, null, null)
	}
	
	/**
	 * Built once in onCreate around presenter.addressList; showAddressList later pushes the
	 * current list into it.
	 */
	private var adapter: OwnAddressAdapter? = null
	
	/**
	 * Keeps the last autocomplete dialog, so a new one is created only when isNotShowing reports
	 * the previous one is off screen.
	 */
	private var dialogAutocomplete: AutocompleteDialog? = null
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setTitle(R.string.menu_my_addresses_title)
		// Called before the adapter below reads presenter.addressList.
		presenter.init()
		setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
		// Show the Up button in the action bar.
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		
		adapter = OwnAddressAdapter(presenter.addressList, object : OwnAddressAdapter.AddressSelectedListener {
			override fun onAddressSelected(selectedAddress: Address) {
				// A FAKE entry is never edited; selecting it starts creating a new address that
				// takes over the entry's type.
				if (selectedAddress.useType == "FAKE") {
					val bundle = Bundle()
					// Default search coordinates, replaced on the next line by the presenter's
					// city when one is set; both values are passed as strings under the same key.
					bundle.putStringArrayList("user_coords", arrayListOf("55.7525246", "37.6230531"))
					presenter.city?.let { bundle.putStringArrayList("user_coords", arrayListOf(it.lat.toString(), it.lon.toString())) }
					// The dialog is limited to text search, with no current-location or
					// map-selection options.
					bundle.putBoolean("show_current_location", false)
					bundle.putBoolean("show_map_selection", false)
					if(dialogAutocomplete.isNotShowing()) {
						dialogAutocomplete = AutocompleteDialog.newInstance(bundle)
						dialogAutocomplete?.listener = object : AutocompleteDialog.OnAddressSelectedListener{
							override fun onAddressSelected(address: Address, index: Int) {
								address.type = selectedAddress.type
								// An empty street falls back to the label, so the new address
								// always has a street text to show.
								if (address.street.isEmpty()) {
									address.street = address.label
								}
								// The comment becomes a localized hint for home or work types and
								// is empty for any other type.
								address.comment = if (selectedAddress.type == "home") {
									getString(R.string.hint_address_home)
								} else if (selectedAddress.type == "work") {
									getString(R.string.hint_address_work)
								} else {
									""
								}
								presenter.createClientAddressRequest(address)
							}
						}
						dialogAutocomplete?.show(supportFragmentManager)
					}
					
				} else {
					val intent = Intent(this@OwnAddressActivity, AddressEditActivity::class.java)
					// Passed under the class's canonical name as the key, so AddressEditActivity
					// must read it back with that same key.
					intent.putExtra(Address::class.java.canonicalName, selectedAddress as Parcelable)
					startActivity(intent)
				}
			}
		})
		rv_addresses.adapter = adapter
		rv_addresses.addItemDecoration(object : RecyclerView.ItemDecoration() {
			override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
				// Every item except the last gets a bottom gap; with 3 addresses, positions 0 and
				// 1 get space_small_ms and position 2 gets 0.
				if (parent.getChildAdapterPosition(view) == presenter.addressList.size - 1) {
					outRect.bottom = 0
				} else {
					outRect.bottom = resources.getDimensionPixelSize(R.dimen.space_small_ms)
				}
			}
		})
		
		// Pull-to-refresh reloads through the presenter, and showScreenState turns the spinner off
		// again.
		swipe.setOnRefreshListener { presenter.getClientOwnAddresses() }
	}
	
	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		menuInflater.inflate(R.menu.menu_own_addresses, menu)
		
		// Uses the same dialog setup as a FAKE entry, but always creates an address of type other
		// with an empty comment.
		menu.findItem(R.id.action_add_address).setOnMenuItemClickListener {
			val bundle = Bundle()
			bundle.putStringArrayList("user_coords", arrayListOf("55.7525246", "37.6230531"))
			presenter.city?.let { bundle.putStringArrayList("user_coords", arrayListOf(it.lat.toString(), it.lon.toString())) }
			bundle.putBoolean("show_current_location", false)
			bundle.putBoolean("show_map_selection", false)
			if(dialogAutocomplete.isNotShowing()) {
				dialogAutocomplete = AutocompleteDialog.newInstance(bundle)
				dialogAutocomplete?.listener = object : AutocompleteDialog.OnAddressSelectedListener{
					override fun onAddressSelected(address: Address, index: Int) {
						address.comment = ""
						address.type = "other"
						if (address.street.isEmpty()) {
							address.street = address.label
						}
						presenter.createClientAddressRequest(address)
					}
				}
				dialogAutocomplete?.show(supportFragmentManager)
			}
			// Returning false leaves the click unconsumed, so normal menu handling still runs
			// after the dialog opens.
			false
		}
		
		return super.onCreateOptionsMenu(menu)
	}
	
	override fun showScreenState(screenState: ScreenState) {
		// Any state ends a pull-to-refresh; the list is hidden only while loading.
		swipe.isRefreshing = false
		rv_addresses.isVisible = screenState !is ScreenState.Loading
		if (screenState is ScreenState.Loading) {
			UiUtils.hideKeyboard(this, null)
			UiUtils.changeFullscreenDialogState(fullscreen_dialog, "LOADING", null, null)
		} else if (screenState is ScreenState.Warning) {
			UiUtils.changeFullscreenDialogState(fullscreen_dialog, "HIDDEN", null, null)
			UiUtils.showSnackBar(screenState.errorMessage, this)
		} else {
			UiUtils.changeFullscreenDialogState(fullscreen_dialog, "HIDDEN", null, null)
		}
	}
	
	override fun showAddressList() {
		adapter?.setItems(presenter.addressList)
	}
	
	override fun onStart() {
		super.onStart()
		// Reloading in onStart refreshes the list each time the screen comes back, for example
		// after AddressEditActivity finishes.
		presenter.getClientOwnAddresses()
	}
	
	override fun onSupportNavigateUp(): Boolean {
		onBackPressed()
		return true
	}
	
	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			R.id.home -> {
				super.onBackPressed()
				return true
			}
		}
		return super.onOptionsItemSelected(item)
	}
}
