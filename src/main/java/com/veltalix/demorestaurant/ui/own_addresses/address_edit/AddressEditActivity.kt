/*
 * Lets the user edit a saved address that arrives in the intent: its name, address and porch fill
 * three fields. Tapping the address field opens an autocomplete dialog, and the address picked
 * there replaces the location. Save sends the edited address to the presenter. The menu's remove
 * item asks the presenter to delete the address by its orderId. The presenter answers through
 * showScreenState, which toggles a loading state and warnings, and through onAddressUpdated, which
 * closes the screen.
 */
package com.veltalix.demorestaurant.ui.own_addresses.address_edit

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.ui.base.MvpLocalizedCompatActivity
import com.veltalix.demorestaurant.ui.dialog.autocomplete.AutocompleteDialog
import com.veltalix.demorestaurant.util.ui.UiUtils
import moxy.ktx.moxyPresenter
import org.koin.android.ext.android.get

class AddressEditActivity : MvpLocalizedCompatActivity(R.layout.activity_edit_address), AddressEditView {

    /**
     * Starts as the address from the intent and is swapped for the one picked in the dialog; when
     * the intent carries none it stays null, and then both saving and dialog picks do nothing.
     */
    var address: Address? = null
    /**
     * Moxy keeps the presenter, which Koin creates through get.
     */
    val presenter by moxyPresenter { get<AddressEditPresenter>() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        presenter.init()

        // The extra is read under Address's canonical class name, so the caller must put it under
        // that same key. The title then shows the address's comment, or a single space when the
        // comment is null or empty.
        address = intent.getParcelableExtra(Address::class.java.canonicalName)

        // Set the title
        title =
            if (address?.comment.isNullOrEmpty()) " "
            else address?.comment

        // Setup toolbar
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        address?.let {
            findViewById<AppCompatEditText>(R.id.ed_name).setText(it.comment)
            findViewById<AppCompatEditText>(R.id.ed_address).setText(it.label)
            findViewById<AppCompatEditText>(R.id.ed_porch).setText(it.porch)
        }

        // The address field works as a button. Returning true for every touch event consumes it,
        // so the field's own touch handling never runs, and the dialog opens only on ACTION_UP,
        // once per tap.
        findViewById<AppCompatEditText>(R.id.ed_address).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                val bundle = Bundle()

                // These are the default coordinates for the dialog. When the presenter has a city,
                // its lat and lon overwrite them under the same "user_coords" key.
                val userCoords = arrayListOf("55.7525246", "37.6230531")
                bundle.putStringArrayList("user_coords", userCoords)

                presenter.city?.let {
                    bundle.putStringArrayList(
                        "user_coords",
                        arrayListOf(it.lat.toString(), it.lon.toString())
                    )
                }

                bundle.putBoolean("show_current_location", false)
                bundle.putBoolean("show_map_selection", false)

                val dialog = AutocompleteDialog.newInstance(bundle)
                dialog.listener = object : AutocompleteDialog.OnAddressSelectedListener {
                    override fun onAddressSelected(address: Address, type: Int) {
                        // A picked address is applied only if this screen received one in the
                        // intent, and it keeps the type and orderId of the edited address so the
                        // update still targets the same record, plus the name and porch typed so far.
                        this@AddressEditActivity.address?.let {
                            address.type = it.type
                            address.orderId = it.orderId
                            // A picked address with an empty street takes its label as the street.
                            if (address.street.isEmpty()) address.street = address.label
                            address.comment = findViewById<AppCompatEditText>(R.id.ed_name).text.toString()
                            address.porch = findViewById<AppCompatEditText>(R.id.ed_porch).text.toString()
                            this@AddressEditActivity.address = address
                            findViewById<AppCompatEditText>(R.id.ed_name).setText(address.comment)
                            findViewById<AppCompatEditText>(R.id.ed_address).setText(address.label)
                            findViewById<AppCompatEditText>(R.id.ed_porch).setText(address.porch)
                        }
                    }
                }
                dialog.show(supportFragmentManager, dialog.javaClass.simpleName)
            }
            return@setOnTouchListener true
        }

        findViewById<CardView>(R.id.cv_save).setOnClickListener {
            // Focus is cleared from all three fields before their text is read. Comment and porch
            // are taken from the fields and trimmed. The location is not read from the address
            // field; it comes only from the last dialog pick.
            address?.let {
                findViewById<AppCompatEditText>(R.id.ed_name).clearFocus()
                findViewById<AppCompatEditText>(R.id.ed_address).clearFocus()
                findViewById<AppCompatEditText>(R.id.ed_porch).clearFocus()

                it.comment = findViewById<AppCompatEditText>(R.id.ed_name).text.toString().trim()
                it.porch = findViewById<AppCompatEditText>(R.id.ed_porch).text.toString().trim()
                presenter.updateAddressRequest(it, it.orderId.toString())
            }
        }

        // Only the Done action on the porch field is handled: it hides the keyboard, drops focus
        // and consumes the action. Any other action returns false, so default handling goes on.
        findViewById<AppCompatEditText>(R.id.ed_porch).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                UiUtils.hideKeyboard(this, findViewById<AppCompatEditText>(R.id.et_app))
                findViewById<AppCompatEditText>(R.id.ed_porch).clearFocus()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_own_address, menu)

        menu.findItem(R.id.action_remove_address).setOnMenuItemClickListener {
            // The delete request uses the current address's orderId as a string. Returning false
            // leaves the item unconsumed, so normal menu handling still follows.
            presenter.deleteAddressRequest(address?.orderId.toString())
            return@setOnMenuItemClickListener false
        }

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * While loading, the save card is disabled, its label is hidden, the progress bar shows and
     * the keyboard is hidden. Any other state restores the button, and a Warning also shows a
     * snackbar.
     */
    override fun showScreenState(screenState: ScreenState) {
        val loading = screenState is ScreenState.Loading
        findViewById<CardView>(R.id.cv_save).isEnabled = !loading
        findViewById<AppCompatTextView>(R.id.btn_save).visibility =
            if (!loading) View.VISIBLE else View.GONE
        findViewById<ProgressBar>(R.id.loading_dialog).visibility =
            if (!loading) View.GONE else View.VISIBLE

        if (loading) {
            UiUtils.hideKeyboard(this, null)
        } else if (screenState is ScreenState.Warning) {
            UiUtils.showSnackBar(getString(R.string.error_while_account_changing), this)
        }
    }

    /**
     * Closes the screen when the presenter reports that the address was updated.
     */
    override fun onAddressUpdated() {
        finish()
    }

    /**
     * The toolbar's up arrow behaves like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Only an item with R.id.home is handled here, by going back; every other item goes to
            // the superclass.
            R.id.home -> {
                super.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

}
