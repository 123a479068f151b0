/*
 * Loads one dock by pierId for the pier info dialog and reports progress and outcome to
 * PierInfoView. init reads the profile synchronously on the calling thread. It then shows Loading
 * on the main dispatcher and runs the dock request on IO. A success is mapped into a Dock, which
 * is shown before the Success state.
 */
package com.veltalix.demorestaurant.ui.dialog.boats_package.pier

import android.content.Context

import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.network.RequestResult
import com.veltalix.demorestaurant.data.repository.boat.BoatRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.data.storage.mappers.boat.DockMapper
import com.veltalix.demorestaurant.util.ErrorUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import moxy.MvpPresenter
import moxy.presenterScope

class PierInfoPresenter(
    val context: Context,
    private val profileRepository: ProfileRepository,
    private val boatRepository: BoatRepository,
    private val dockMapper: DockMapper,
    private val pierId: String
) :
    MvpPresenter<PierInfoView>() {

    /**
     * Set only by init; reading it before init runs throws UninitializedPropertyAccessException.
     */
    lateinit var profile: Profile


    fun init() {
        profile = profileRepository.getProfile()
        // The request runs on IO; all view states are sent from the main thread.
        presenterScope.launch(Dispatchers.Main) {
            viewState.showScreenState(ScreenState.Loading)
            // Result variants other than Success, Warning and Error send no further state, so
            // Loading stays shown.
            when (val getDockRequest = withContext(Dispatchers.IO) { boatRepository.getDock(pierId, profile) }) {
                is RequestResult.Success -> {
                    val dock = dockMapper.responseToCached(getDockRequest.data.result)
                    withContext(Dispatchers.Main) {
                        viewState.showDock(dock)
                        viewState.showScreenState(ScreenState.Success())
                    }
                }
                is RequestResult.Warning -> {
                    // The warning info is mapped to a string resource id, so the dialog shows a
                    // message instead of the raw info.
                    val warning = context.getString(ErrorUtils.getErrorDescription(getDockRequest.info))
                    viewState.showScreenState(ScreenState.Warning(warning))
                }
                is RequestResult.Error -> {
                    // Every thrown error shows the same generic internal message; the cause only
                    // reaches the stack trace.
                    getDockRequest.throwable.printStackTrace()
                    val error = context.getString(R.string.error_internal)
                    viewState.showScreenState(ScreenState.Error(error))
                }
                else -> {}
            }
        }
    }
}
