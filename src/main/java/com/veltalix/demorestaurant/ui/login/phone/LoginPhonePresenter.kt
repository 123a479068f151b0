/*
 * Drives the phone-entry login step. On first attach it loads the stored profile and shows it, and
 * the view later calls sendPhone to submit a number. sendPhone passes the phone to LoginRepository
 * with a callback. On success, and on the two "SMS already sent" errors, the callback saves the
 * phone on the profile and in ProfileRepository, then tells the view to go to the code screen. All
 * the profile methods share the cached profile field, so it must be loaded before
 * updateProfilePhoneMask or sendPhone runs.
 */
package com.veltalix.demorestaurant.ui.login.phone

import android.content.Context

import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Country
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.ResponseError
import com.veltalix.demorestaurant.data.repository.LoginRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.util.ErrorUtils

import io.reactivex.disposables.Disposable

import moxy.MvpPresenter

class LoginPhonePresenter constructor(
        val context: Context,
        private val profileRepository: ProfileRepository,
        private val loginRepository: LoginRepository
) : MvpPresenter<LoginPhoneView>() {
    /**
     * Set by refreshProfile or updateProfile. Reading it before either has run throws
     * UninitializedPropertyAccessException, which onFirstViewAttach prevents by loading it first.
     */
    lateinit var profile: Profile

    override fun onFirstViewAttach() {
        refreshProfile(false)
    }

    fun getCountry(code: String): Country? {
        return profileRepository.getCountryByCode(code)
    }

    fun getCountryList(code: String): List<Country> {
        // Drops null entries and turns a null result from the repository into an empty list, so
        // callers always get a non-null list.
        return profileRepository.getCountryListByCode(code)?.filterNotNull() ?: listOf()
    }

    fun updateProfilePhoneMask(phoneMask: String) {
        profileRepository.setProfilePhoneMask(profile.id, phoneMask)
    }

    fun sendPhone(phone: String) {
        loginRepository.sendPhone(phone, "Google", profile, object : RequestCallbackListener {
            // This overload passes the returned timeout on to onAccept. The Int overload below
            // relies on the view's default timeout of 0 instead.
            override fun onSuccess(result: String?, timeout: Int) {
                profile.phone = phone
                profileRepository.setProfilePhone(profile.id, phone)
                // Navigation is requested before Success is shown, so the view can start moving to
                // the code screen while it clears the loading state.
                viewState.onAccept(R.id.action_nav_phone_to_nav_code, timeout)
                viewState.showScreenState(ScreenState.Success())
            }

            override fun onSuccess(result: Int) {
                profile.phone = phone
                profileRepository.setProfilePhone(profile.id, phone)
                viewState.onAccept(R.id.action_nav_phone_to_nav_code)
                viewState.showScreenState(ScreenState.Success())
            }

            override fun onPreExecute(disposable: Disposable) {
                viewState.showScreenState(ScreenState.Loading)
            }

            // Errors that are not ResponseError show their description as a warning.
            override fun onError(throwable: Throwable) {
                // The description is resolved for every error, although only the warning branches
                // use it.
                val errorDescription = context.getString(ErrorUtils.getErrorDescription(throwable))
                val warning = ScreenState.Warning(errorDescription)
                if (throwable is ResponseError) {
                    when (throwable.info) {
                        "INTERNAL_ERROR",
                        "METHOD_NOT_FOUND" -> {
                            // These server errors show the generic Error state and return early,
                            // so no warning is shown.
                            viewState.showScreenState(ScreenState.Error())
                            return
                        }
                        // An SMS was already sent, so the code screen is still opened
                        "YOU_CAN_NOT_SEND_SMS_YET",
                        "EXCEEDED_SMS_LIMIT" -> {
                            profile.phone = phone
                            profileRepository.setProfilePhone(profile.id, phone)
                            viewState.onAccept(R.id.action_nav_phone_to_nav_code)
                            viewState.showScreenState(warning)
                            // The warning is shown first, then Success with the same action id, so
                            // the user sees why no new SMS arrived.
                            viewState.showScreenState(ScreenState.Success(R.id.action_nav_phone_to_nav_code))
                        }
                        else -> viewState.showScreenState(warning)
                    }
                } else {
                    viewState.showScreenState(warning)
                }
            }

            // Every success and error path already replaces the Loading state, so nothing is
            // needed here.
            override fun onPostExecute() {

            }
        })
    }

    /**
     * Reloads the profile from the repository each time. Passing true also asks the view to
     * recompute its phone fields after the new profile is shown.
     */
    fun refreshProfile(afterChangeCountry: Boolean) {
        profile = profileRepository.getProfile()
        viewState.showProfile(profile)
        if (afterChangeCountry) {
            viewState.updatePhoneValues()
        }
    }

    /**
     * Keeps the cached field and the repository in step, but does not notify the view.
     */
    fun updateProfile(profile: Profile) {
        this.profile = profile
        profileRepository.updateProfile(profile)
    }
}
