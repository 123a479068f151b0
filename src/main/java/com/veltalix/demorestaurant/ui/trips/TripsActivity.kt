/*
 * Hosts the trips screen: a toolbar with up navigation and a two-page ViewPager linked to tabs,
 * where position 1 is the own-trip list and every other position the trip search. The intent
 * extras pick the opening page and whether the title reads as cargo trips. A TripsPresenter
 * obtained from Koin drives the screen through TripsView, supplying the profile that decides
 * whether the tabs are visible and the screen states that switch the fullscreen dialog.
 */
package com.veltalix.demorestaurant.ui.trips

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.ui.base.MvpLocalizedCompatActivity
import com.veltalix.demorestaurant.ui.trips.own_trips.OwnTripListFragment
import com.veltalix.demorestaurant.ui.trips.search.SearchTripFragment
import com.veltalix.demorestaurant.util.ui.setVisibility
import com.veltalix.demorestaurant.util.ui.UiUtils

import kotlinx.android.synthetic.main.activity_trips.*

import moxy.ktx.moxyPresenter

import org.koin.android.ext.android.get

import timber.log.Timber

class TripsActivity : MvpLocalizedCompatActivity(), TripsView {
    val presenter: TripsPresenter by moxyPresenter {
        get()
    }
    var profile: Profile? = null
    var isCargoTrips: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trips)
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The count of 2 here is what limits the pager to the search and own-trip pages.
        val sectionsPagerAdapter = PagerAdapter(this, supportFragmentManager, 2)
        findViewById<ViewPager>(R.id.trip_pager).adapter = sectionsPagerAdapter
        val tabs: TabLayout = findViewById(R.id.trip_tabs)
        tabs.setupWithViewPager(findViewById<ViewPager>(R.id.trip_pager))

        // Missing extras leave page 0 and isCargoTrips false; this must run before the title is
        // set below, since the title reads isCargoTrips.
        intent?.extras?.let {
            val page = it.getInt("page", 0)
            findViewById<ViewPager>(R.id.trip_pager).currentItem = page
            isCargoTrips = it.getBoolean("is_cargo")
        }

        supportActionBar?.title = getString(if (isCargoTrips) R.string.menu_trips_cargo else R.string.menu_trips)
    }

    override fun showScreenState(screenState: ScreenState) {
        Timber.d("showScreenState: $screenState")
        // Loading hides the keyboard and shows the loading dialog, Warning leaves the dialog as it
        // is, Error shows the error text, and any other state hides the dialog.
        when(screenState) {
            is ScreenState.Loading -> {
                UiUtils.hideKeyboard(this, null)
                UiUtils.changeFullscreenDialogState(fullscreen_dialog, "LOADING", null, null)
            }
            is ScreenState.Warning -> {}
            is ScreenState.Error -> UiUtils.changeFullscreenDialogState(fullscreen_dialog, "WARNING", null, getString(R.string.error))
            else -> UiUtils.changeFullscreenDialogState(fullscreen_dialog, "HIDDEN", null, null)
        }
    }

    override fun initVars(profile: Profile) {
        this.profile = profile
        // Tab visibility follows profile.authorized.
        trip_tabs.setVisibility(profile.authorized)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed state;
     * getItem creates a fresh fragment when the manager needs one.
     */
    private class PagerAdapter(val context: Context, fm: FragmentManager, val countTabs: Int) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount() = countTabs
        override fun getItem(position: Int): Fragment {
            return when(position) {
                1 -> OwnTripListFragment()
                else -> SearchTripFragment()
            }
        }
        override fun getPageTitle(position: Int): String {
            return context.getString(when(position) {
                1 -> R.string.trip_title_own
                else -> R.string.trip_title_search
            })
        }
    }
}
