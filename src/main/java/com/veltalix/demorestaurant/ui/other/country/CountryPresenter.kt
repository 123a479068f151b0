/*
 * Loads the profile and a de-duplicated country list from the repository when the first view
 * attaches, and passes both to the view state. It then saves a chosen country's phone data on an
 * IO thread and tells the view when done.
 */
package com.veltalix.demorestaurant.ui.other.country

import android.content.Context
import com.veltalix.demorestaurant.data.model.Country
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class CountryPresenter(val context: Context, private val profileRepository: ProfileRepository) :
    MvpPresenter<CountryView>() {

    lateinit var profile: Profile

    override fun onFirstViewAttach() {

        profile = profileRepository.getProfile()
        viewState.showProfile(profile)

        // Drop duplicate countries, keeping the first occurrence
        val countryList: MutableList<Country> = mutableListOf()
        // A null list from the repository gives an empty list, which the view shows as a warning.
        // Null entries are skipped and repeats by equals are dropped, so [A, null, B, A] becomes
        // [A, B].
        profileRepository.getCountryList()?.forEach {
            if (it != null && !countryList.contains(it)) {
                countryList.add(it)
            }
        }

        (viewState as CountryView).showCountryList(countryList)

    }

    fun updatePhoneCountryData(profile: Profile) {
        presenterScope.launch(Dispatchers.Main) {
            // The write runs on Dispatchers.IO inside presenterScope, so it is cancelled with the
            // presenter. Awaiting it holds back onAction until the write has finished, and an
            // exception from the write surfaces at await so onAction is not sent.
            val job = presenterScope.async(Dispatchers.IO) {
                profileRepository.setProfilePhoneAndCountryData(
                    profile.id,
                    profile.phoneMask,
                    profile.country,
                    profile.countryCode
                )
            }

            job.await()
            viewState.onAction(true)
        }
    }
}
