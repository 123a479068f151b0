/*
 * Fetches the client profile from the server, merges the returned client data into the locally
 * stored Profile, saves it and then updates the view. A second flow sends organization details,
 * and on success it moves the user to the next activity. Both flows run in presenterScope on
 * Dispatchers.IO and switch to Dispatchers.Main for every viewState call. Warning and Error
 * results are turned into a ScreenState whose text comes from ErrorUtils, and each Error throwable
 * is also recorded in Crashlytics.
 */
package com.veltalix.demorestaurant.ui.other.filling_profile

import android.content.Context

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.network.RequestResult
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.data.storage.mappers.ClientProfileToProfileMapper
import com.veltalix.demorestaurant.ui.other.filling_profile.fragment.ProfileFillingView
import com.veltalix.demorestaurant.util.ErrorUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import moxy.MvpPresenter
import moxy.presenterScope

class ProfileFillingPresenter(
    val context: Context,
    private val profileRepository: ProfileRepository,
    private val clientProfileToProfileMapper: ClientProfileToProfileMapper
) : MvpPresenter<ProfileFillingView>() {

    /**
     * Assigned only inside getProfileRequest on the IO coroutine, so reading it before that
     * assignment runs throws UninitializedPropertyAccessException.
     */
    lateinit var profile: Profile

    fun getProfileRequest() {
        presenterScope.launch(Dispatchers.IO) {

            profile = profileRepository.getProfileAsync()!!

            // The stored profile is passed in, and the response is then merged back into this same
            // object.
            when (val requestResult = profileRepository.getProfileRequest(profile)) {

                is RequestResult.Success -> {
                    val profileResult = requestResult.data.result
                    // If the result or its clientProfile is null, nothing is merged or saved, yet
                    // the success branch still shows the profile.
                    profileResult?.clientProfile?.let { clientProfile ->
                        profile.name = clientProfile.name
                        profile.surname = clientProfile.surname
                        profile.birth = clientProfile.birth
                        profile.photo = clientProfile.photo
                        // A null passport is stored as an empty string, and the same applies to
                        // the company id and name below.
                        profile.passport = clientProfile.passport ?: ""

                        // Only the first company is used. INN and address are set to empty here
                        // whatever the response holds, so the merge never keeps them.
                        if (clientProfile.clientCompanies.isNotEmpty()) {
                            val clientCompany = clientProfile.clientCompanies[0]
                            profile.corpId = clientCompany.companyId ?: ""
                            profile.corpInn = ""
                            profile.corpName = clientCompany.companyName ?: ""
                            profile.corpAddress = ""
                        } else {
                            profile.corpId = ""
                            profile.corpInn = ""
                            profile.corpName = ""
                            profile.corpAddress = ""
                        }
                        // Saves the merged profile before the view is told to show it.
                        profileRepository.updateProfileAsync(profile)
                    }

                    withContext(Dispatchers.Main) {
                        // showProfile runs before hideFullscreen, so the filled profile is already
                        // shown when the fullscreen cover is removed.
                        viewState.showProfile()
                        viewState.hideFullscreen()
                    }
                }

                is RequestResult.Warning -> {
                    withContext(Dispatchers.Main) {
                        viewState.hideFullscreen()
                        // The warning info is mapped by ErrorUtils to a string resource id, which
                        // is resolved through the presenter's context.
                        viewState.showScreenState(
                            ScreenState.Warning(context.getString(ErrorUtils.getErrorDescription(requestResult.info)))
                        )
                    }
                }

                is RequestResult.Error -> {
                    withContext(Dispatchers.Main) {
                        viewState.hideFullscreen()
                        FirebaseCrashlytics.getInstance().recordException(requestResult.throwable)
                        viewState.showScreenState(
                            ScreenState.Error(context.getString(ErrorUtils.getErrorDescription(requestResult.throwable)))
                        )

                    }
                }
            }
        }
    }

    /**
     * Works on the profile passed in, not the field; that object is the one mutated and saved on
     * success.
     */
    fun updateProfileDataRequest(profile: Profile, address: String?, inn: String?, name: String?) {

        // Loading is shown at once on the calling thread, before the request coroutine starts.
        viewState.showScreenState(ScreenState.Loading)

        presenterScope.launch(Dispatchers.IO) {
            when (val requestResult =
                profileRepository.updateProfileOrganizationRequest(profile, address, inn, name)) {

                is RequestResult.Success -> {
                    val profileResult = requestResult.data.result
                    profileResult?.clientProfile?.let { clientProfile ->
                        profile.name = clientProfile.name
                        profile.surname = clientProfile.surname
                        profile.birth = clientProfile.birth
                        profile.photo = clientProfile.photo
                        profile.passport = clientProfile.passport ?: ""

                        // Unlike getProfileRequest, an empty company list leaves the existing
                        // corporate fields untouched.
                        if (clientProfile.clientCompanies.isNotEmpty()) {
                            val clientCompany = clientProfile.clientCompanies[0]
                            profile.corpId = clientCompany.companyId ?: ""
                            profile.corpInn = ""
                            profile.corpName = clientCompany.companyName ?: ""
                            profile.corpAddress = ""
                        }

                        profileRepository.updateProfileAsync(profile)
                    }

                    withContext(Dispatchers.Main) {
                        // Navigation happens on any Success, even when no clientProfile came back
                        // to merge.
                        viewState.startNextActivity()
                    }
                }

                is RequestResult.Warning -> {
                    withContext(Dispatchers.Main) {
                        // On a warning or error the user stays on this screen with that state
                        // shown instead of moving on.
                        viewState.showScreenState(
                            ScreenState.Warning(context.getString(ErrorUtils.getErrorDescription(requestResult.info)))
                        )
                    }
                }

                is RequestResult.Error -> {
                    // The view call is switched to Main because this coroutine runs on IO.
                    FirebaseCrashlytics.getInstance().recordException(requestResult.throwable)
                    withContext(Dispatchers.Main) {
                        viewState.showScreenState(
                            ScreenState.Error(context.getString(ErrorUtils.getErrorDescription(requestResult.throwable)))
                        )
                    }
                }
            }
        }
    }
}
