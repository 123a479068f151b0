/*
 * Fetches tenant HTML pages through TenantRepository for the current profile and publishes the
 * outcome as LiveData. Each request first posts the profile and a Loading state, then subscribes
 * on a new thread and delivers results on the main thread. An "OK" reply posts the HTML. A
 * non-"OK" reply or a stream error posts an Error with the R.string.empty message. The latest
 * subscription is stored in one field and disposed in onCleared.
 */
package com.veltalix.demorestaurant.ui.other.browse

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.state.ScreenState
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * The context is used only to resolve error message strings.
 */
class BrowseViewModel(
    val context: Context,
    private val profileRepository: ProfileRepository,
    private val tenantRepository: TenantRepository,
) : ViewModel() {

    /**
     * Holds only the most recent subscription, which is the one onCleared disposes.
     */
    private var disposable: Disposable? = null

    /**
     * Left public so the activity can post its offline Error and the Success reported when a page
     * finishes loading.
     */
    val _screenStateLiveData = MutableLiveData<ScreenState>()
    val stateLiveData: LiveData<ScreenState> = _screenStateLiveData

    private val _htmlSource = MutableLiveData<String>()
    val htmlSource: LiveData<String> = _htmlSource

    private val _profile = MutableLiveData<Profile>()
    val profile: LiveData<Profile> = _profile

    init {
        profileRepository.getProfile()
    }

    override fun onCleared() {
        disposable?.dispose()
        super.onCleared()
    }

    /**
     * Fetches the info page. The reply's content is posted without an emptiness check: a null is
     * ignored by the activity's observer, and an empty string is turned into an Error there.
     */
    fun init() {
        _profile.postValue(profileRepository.getProfile())
        _screenStateLiveData.postValue(ScreenState.Loading)
        disposable = tenantRepository.getInfoPage(profileRepository.getProfile())
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.info == "OK") {
                    _htmlSource.postValue(it.result?.result)
                } else {
                    _screenStateLiveData.postValue(ScreenState.Error(context.getString(R.string.empty)))
                }
            }) {
                Timber.e(it)
                _screenStateLiveData.postValue(ScreenState.Error(context.getString(R.string.empty)))
            }
    }

    /**
     * Only the two offer types start a request. Any other type posts the profile and Loading and
     * nothing else.
     */
    fun requestTenantPage(type: String) {
        _profile.postValue(profileRepository.getProfile())
        _screenStateLiveData.postValue(ScreenState.Loading)
        if (type == "OFFER_AGREEMENT") {
            disposable = tenantRepository.getAgreementPage(profileRepository.getProfile())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Both conditions must hold, so an "OK" reply with empty content still becomes
                    // an Error.
                    if (it.info == "OK" && it.result?.result?.isNotEmpty() == true) {
                        _htmlSource.postValue(it.result?.result)
                    } else {
                        _screenStateLiveData.postValue(ScreenState.Error(context.getString(R.string.empty)))
                    }
                }) {
                    // Stream failures are logged and then show the same message as a rejected
                    // reply.
                    Timber.e(it)
                    _screenStateLiveData.postValue(ScreenState.Error(context.getString(R.string.empty)))
                }
        } else if (type == "OFFER_CONFIDENTIAL") {
            disposable = tenantRepository.getConfidentialPage(profileRepository.getProfile())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.info == "OK" && it.result?.result?.isNotEmpty() == true) {
                        // The check above guarantees that result is non-null at this point.
                        _htmlSource.postValue(it.result!!.result)
                    } else {
                        _screenStateLiveData.postValue(ScreenState.Error(context.getString(R.string.empty)))
                    }
                }) {
                    Timber.e(it)
                    _screenStateLiveData.postValue(ScreenState.Error(context.getString(R.string.empty)))
                }
        }
    }
}
