/*
 * Shows the stored profile to the first attached view, then sends edited profiles to the server
 * and reports progress as ScreenState values. A success with a non-zero updateResult copies the
 * returned clientProfile fields into the held profile, saves it through ProfileRepository and
 * tells the view the update is done. An IOException opens a network error dialog whose retry sends
 * the same profile again; any other error becomes a warning message.
 */
package com.veltalix.demorestaurant.ui.dialog.profile_edit

import android.content.Context

import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.RequestStatusListener
import com.veltalix.demorestaurant.data.network.response.profile.UpdateProfileResult
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.util.ErrorUtils

import io.reactivex.disposables.Disposable

import java.io.IOException

import moxy.MvpPresenter

class ProfileEditPresenter constructor(
    private val context: Context,
    private val orderRepository: OrderRepository,
    private val profileRepository: ProfileRepository
) : MvpPresenter<ProfileEditView>() {

    /**
     * Set in onFirstViewAttach; reading it earlier, including from a success callback, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var profile: Profile

    override fun onFirstViewAttach() {
        profile = profileRepository.getProfile()
        viewState.showProfile(profile)
    }

    fun updateProfileRequest(_profile: Profile) {
        // The phone is passed as its own argument as well as inside the profile.
        orderRepository.updateProfileRequest(_profile, _profile.phone,
            null, object : RequestCallbackListener {
                override fun onPreExecute(disposable: Disposable) {
                    viewState.showScreenState(ScreenState.Loading)
                }

                override fun onError(throwable: Throwable) {
                    when (throwable) {
                        // Network failures offer a retry of the same request
                        is IOException -> viewState.showNetworkErrorDialog(object : RequestStatusListener {
                            override fun onRepeat() {
                                // The retry calls this method again, so a new callback is
                                // registered and Loading is shown again for each attempt.
                                updateProfileRequest(_profile)
                            }
                        })

                        else -> viewState.showScreenState(ScreenState.Warning(
                                context.getString(ErrorUtils.getErrorDescription(throwable))))
                    }
                }

                override fun onSuccess(result: UpdateProfileResult) {

                    // An updateResult of 0 counts as failure; any other value, negative ones
                    // included, counts as success.
                    if (result.updateResult == 0) {
                        viewState.showScreenState(ScreenState.Warning(context.getString(R.string.error)))
                    } else {
                        viewState.showScreenState(ScreenState.Success())

                        // When clientProfile is null the held profile is neither changed nor
                        // saved, but onUpdateCompleted is still sent.
                        result.clientProfile?.let {
                            profile.apply {
                                // Only the held profile is updated, not the _profile that was
                                // sent; phone is not copied back. For example, a response holding
                                // name "Ann" replaces profile.name, and the whole profile is then
                                // saved.
                                clientId = it.clientId.toString()
                                cityId = it.cityId
                                name = it.name
                                surname = it.surname
                                patronymic = it.patronymic
                                birth = it.birth
                                email = it.email
                                photo = it.photo
                            }
                            profileRepository.updateProfile(profile)
                        }
                        viewState.onUpdateCompleted()
                    }
                }


                override fun onPostExecute() {
                }
            })
    }
}
