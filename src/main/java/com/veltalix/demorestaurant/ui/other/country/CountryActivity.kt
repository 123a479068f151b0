/*
 * Shows a searchable list of countries and lets the user pick one for the profile's phone
 * settings. The presenter first delivers the profile and the country list through showProfile and
 * showCountryList, and typing in the toolbar search narrows the adapter's items by name. Picking a
 * country copies its mask, code and localized name into the shared profile and hands it to the
 * presenter to save. When the save completes, onAction closes the screen with RESULT_OK. The
 * adapter is built in onCreate, so it must exist before the presenter pushes the list, and profile
 * must be set before any country is picked.
 */
package com.veltalix.demorestaurant.ui.other.country

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Country
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.ui.base.MvpLocalizedCompatActivity
import com.veltalix.demorestaurant.ui.other.country.list.CountryAdapter
import com.veltalix.demorestaurant.util.ui.UiUtils
import kotlinx.android.synthetic.main.activity_country_list.*
import moxy.ktx.moxyPresenter
import org.koin.android.ext.android.getKoin

class CountryActivity : MvpLocalizedCompatActivity(), CountryView {

    /**
     * Chooses which name of each country is shown, matched and saved; it stays true when the
     * intent carries no extras.
     */
    private var isRussianLanguage: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_country_list)

        initToolbar()

        intent.extras?.let {
            // When extras exist but lack this key, Bundle.getBoolean yields false.
            isRussianLanguage = it.getBoolean("is_russian")
        }

        // Starts with the current countryList, which is empty until showCountryList replaces the
        // items.
        adapter = CountryAdapter(
            this,
            countryList,
            isRussianLanguage,
            object : CountryAdapter.CountrySelectedListener {
                override fun onCountrySelected(country: Country) {
                    // A country without a mask clears the stored mask rather than keeping the
                    // previous one.
                    profile.phoneMask = country.mask ?: ""
                    profile.countryCode = country.countryCode
                    profile.country = country.getName(isRussianLanguage)

                    // Saving runs in the presenter off the main thread, and the screen stays open
                    // until onAction arrives.
                    presenter.updatePhoneCountryData(profile)
                }
            })

        rv_country.adapter = adapter
        rv_country.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // The last item gets no bottom spacing
                outRect.bottom =
                    if (countryList.size - 1 == parent.getChildAdapterPosition(view)) 0
                    else resources.getDimensionPixelSize(R.dimen.space_small_s)
            }
        })
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar as Toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.country_list)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_country, menu)

        val search: MenuItem? = menu.findItem(R.id.action_search)

        val searchView: SearchView = search?.actionView as SearchView

        searchView.queryHint = getString(R.string.search)

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

            // Filters the full countryList, not the items currently shown, so each keystroke
            // starts from all countries. Typing "ger" keeps every name containing it in any case,
            // such as both "Germany" and "Niger". An empty query restores the full list, and a
            // null query changes nothing.
            override fun onQueryTextChange(query: String?): Boolean {
                query?.let { newText ->
                    if (newText.isNotEmpty()) {
                        val filteredList: ArrayList<Country> = arrayListOf()
                        countryList.forEach {
                            if (it.getName(isRussianLanguage)
                                    .contains(
                                        newText,
                                        true
                                    )
                            ) {
                                filteredList.add(it)
                            }
                        }
                        adapter.setItems(filteredList)
                    } else {
                        adapter.setItems(countryList)
                    }
                }

                return false
            }
        })

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The stored list is the source for search and for resetting it. An empty list leaves the
     * adapter's items untouched and shows a warning state instead.
     */
    override fun showCountryList(countryList: List<Country>) {
        this.countryList = countryList

        if (countryList.isNotEmpty()) {
            adapter.setItems(countryList)
            showScreenState(ScreenState.Success())
        } else {
            showScreenState(ScreenState.Warning(getString(R.string.empty_list)))
        }
    }

    /**
     * The flag is not read: any call reports RESULT_OK to the caller and closes the screen.
     */
    override fun onAction(profileIsSaved: Boolean) {
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun showProfile(profile: Profile) {
        this.profile = profile
    }

    override fun showScreenState(screenState: ScreenState) {
        // Loading hides the keyboard and shows the fullscreen loading dialog. Every other state
        // hides that dialog, and only Error also shows its message in a snackbar.
        when (screenState) {
            is ScreenState.Loading -> {
                UiUtils.hideKeyboard(this, null)
                UiUtils.changeFullscreenDialogState(fullscreen_dialog, "LOADING", null, null)
            }
            is ScreenState.Warning -> {
                UiUtils.changeFullscreenDialogState(fullscreen_dialog, "HIDDEN", null, null)
            }
            is ScreenState.Error -> {
                UiUtils.changeFullscreenDialogState(fullscreen_dialog, "HIDDEN", null, null)
                UiUtils.showSnackBar(screenState.errorMessage, this)
            }
            else -> {
                UiUtils.changeFullscreenDialogState(fullscreen_dialog, "HIDDEN", null, null)
            }
        }
    }

    /**
     * Resolved from Koin and held by Moxy, which keeps the same presenter across a recreated
     * activity.
     */
    val presenter: CountryPresenter by moxyPresenter {
        getKoin().get<CountryPresenter>()
    }

    lateinit var adapter: CountryAdapter

    var countryList: List<Country> = emptyList()

    /**
     * Set only by showProfile; selecting a country before that throws because it is uninitialized.
     */
    lateinit var profile: Profile
}
