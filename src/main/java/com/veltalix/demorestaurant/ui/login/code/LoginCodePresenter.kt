/*
 * Drives the SMS-code login screen: sendPhone asks for a code, and sendPassword submits it. On
 * success, the presenter copies the returned profile data into its cached profile and saves it. It
 * then starts two follow-up loads. The balance load runs in a coroutine on the IO dispatcher, and
 * the address-history load goes through a repository callback. Each load sets its completion flag
 * and calls onPrepareFinish, which navigates once both flags are true. The target is the
 * profile-filling, shop or taxi screen, chosen from preferences. profile must be assigned by
 * onProfileUpdated or updateProfile before sendPassword reads it.
 */
package com.veltalix.demorestaurant.ui.login.code

import android.content.Context
import android.os.Bundle

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.PreferencesHelper
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.RequestResult
import com.veltalix.demorestaurant.data.network.response.AcceptResult
import com.veltalix.demorestaurant.data.repository.LoginRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.state.ScreenState.Loading
import com.veltalix.demorestaurant.data.state.ScreenState.Success
import com.veltalix.demorestaurant.data.state.ScreenState.Warning
import com.veltalix.demorestaurant.data.storage.mappers.AcceptProfileToProfileMapper
import com.veltalix.demorestaurant.util.AnalyticsHelper
import com.veltalix.demorestaurant.util.ErrorUtils

import io.reactivex.disposables.Disposable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import moxy.MvpPresenter
import moxy.presenterScope

class LoginCodePresenter(val context: Context,
                         internal val profileRepository: ProfileRepository,
                         private val loginRepository: LoginRepository,
                         private val tenantRepository: TenantRepository,
                         private val preferencesHelper: PreferencesHelper,
                         private val acceptedProfileToProfileMapper: AcceptProfileToProfileMapper) : MvpPresenter<LoginCodeView>() {

    /**
     * Cached profile that sendPassword fills in and updateProfile persists. Reading it before it
     * is assigned throws, because it is lateinit.
     */
    lateinit var profile: Profile

    /**
     * Completion flags for the post-login loads. onPrepareFinish sets the tariff flag itself and
     * navigates only when the balance and history flags are both true.
     */
    private var isTariffResponseCompleted = false
    private var isBalancesResponseCompleted = false
    private var isClientHistoryResponseCompleted = false

    /**
     * Reloads the profile from the repository and shows it. This is what first assigns profile for
     * sendPassword.
     */
    fun onProfileUpdated() {
        profile = profileRepository.getProfile()
        viewState.showProfile(profile)
    }

    /**
     * Submits the entered code together with the cached profile. The outcome arrives in the
     * callback below, where onSuccess picks a branch from the result code.
     */
    fun sendPassword(code: String) {
        loginRepository.sendSmsCode(code, "Google", profile, object : RequestCallbackListener {

            override fun onPreExecute(disposable: Disposable) {
                // The loading state shows as soon as the request is subscribed.
                viewState.showScreenState(Loading)
            }

            override fun onError(throwable: Throwable) {
                // The throwable is mapped to a string resource for the warning and also recorded
                // in Crashlytics.
                viewState.showScreenState(Warning(context.getString(ErrorUtils.getErrorDescription(throwable))))
                FirebaseCrashlytics.getInstance().recordException(throwable)
            }

            override fun onSuccess(resultObject: AcceptResult, flag: Int) {

                var resultCode = resultObject.acceptResult
                // A flag of 18 overrides the server's result code. For example, acceptResult 1
                // with flag 18 takes the 18 branch, and no login happens.
                if (flag == 18) {
                    resultCode = 18
                }

                when (resultCode) {
                    1 -> {
                        // Профиль существует - вход в аккаунт
                        if (resultObject.clientProfile != null) {

                            // Only these six fields are copied into the existing cached profile
                            // instead of replacing it. Locally held values such as phone and
                            // cityId therefore stay as they were.
                            val profile = acceptedProfileToProfileMapper.responseToCached(resultObject.clientProfile)

                            this@LoginCodePresenter.profile.birth = profile.birth
                            this@LoginCodePresenter.profile.clientId = profile.clientId
                            this@LoginCodePresenter.profile.email = profile.email
                            this@LoginCodePresenter.profile.photo = profile.photo
                            this@LoginCodePresenter.profile.name = profile.name
                            this@LoginCodePresenter.profile.surname = profile.surname

                            if (resultObject.clientProfile.personalBalance != null) {
                                // A missing currency becomes an empty string, and a missing value
                                // becomes 0.0, stored as the text "0.0".
                                this@LoginCodePresenter.profile.balanceCurrency = resultObject.clientProfile.personalBalance.personalBalanceCurrency
                                        ?: ""
                                this@LoginCodePresenter.profile.balanceValue = (resultObject.clientProfile.personalBalance.personalBalanceValue
                                        ?: 0.0).toString()
                            }

                            // TODO Почему первый элемент бонуса из PersonalBonus?
                            if (resultObject.clientProfile.personalBonus.isNotEmpty()) {
                                // Only the first personalBonus entry is read. An empty list leaves
                                // bonusValue unchanged.
                                this@LoginCodePresenter.profile.bonusValue = (resultObject.clientProfile.personalBonus[0].bonusValue
                                        ?: 0.0).toString()
                            }
                            // bonusId falls back to 0 when the response has no bonus system.
                            this@LoginCodePresenter.profile.bonusId = resultObject.bonusSystem?.id ?: 0
                        }

                        // These steps run even when clientProfile is null, so the user is marked
                        // authorized with only the local profile data.
                        this@LoginCodePresenter.profile.authorized = true
                        this@LoginCodePresenter.profile.paymentBonus = 0
                        updateProfile(this@LoginCodePresenter.profile)

                        AnalyticsHelper.configUser(context, this@LoginCodePresenter.profile.clientId)
                        AnalyticsHelper.pushEvent(context, "sign_up", Bundle().apply {
                            putString("phone", this@LoginCodePresenter.profile.phone)
                        })

                        // A cityId of "0" skips both loads and marks them complete, so the
                        // onPrepareFinish call below navigates at once. Otherwise navigation waits
                        // until both loads finish.
                        if (this@LoginCodePresenter.profile.cityId != "0") {
                            getClientBalance()
                            getClientHistoryAddress(this@LoginCodePresenter.profile)
                        } else {
                            isBalancesResponseCompleted = true
                            isClientHistoryResponseCompleted = true
                        }

                        // onPrepareFinish is called here and again by each finished load. Its flag
                        // check allows navigation only once balance and history are both done.
                        onPrepareFinish()
                    }

                    0 -> {
                        // Ошибка ввода пароля
                        resetResponseCompletedVariables()
                        // A rejected code clears the tariff and balance flags, so a later attempt
                        // waits for the balance load again.
                        viewState.showScreenState(Warning(context.getString(ErrorUtils.getErrorDescription("SMS_CODE_INVALID"))))
                    }

                    18 -> {
                        // Ошибка реферального кода
                        resetResponseCompletedVariables()
                        viewState.showScreenState(Warning(context.getString(ErrorUtils.getErrorDescription("REFERRAL_CODE_ERROR"))))
                    }

                    else -> {
                        // Неизвестная ошибка
                        resetResponseCompletedVariables()
                        viewState.showScreenState(Warning(""))
                    }
                }
            }

            override fun onPostExecute() {
            }
        })
    }

    /**
     * Runs on the IO dispatcher and switches to Main for every view call. A Warning or Error
     * result shows a message and leaves the balance flag false, so no navigation follows.
     */
    private fun getClientBalance() = presenterScope.launch(Dispatchers.IO) {
        val result = profileRepository
                .getClientBalance(profile = profile, updateExternalData = null)

        when (result) {
            is RequestResult.Success -> {
                // The call is awaited immediately, so the repository finishes handling the
                // response before the flag is set.
                async {
                    profileRepository
                            .handleBalanceResult(
                                    profile = profile, updateExternalData = null, response = result.data)
                }.await()

                isBalancesResponseCompleted = true
                // onPrepareFinish touches viewState and may navigate, so it runs on the main
                // thread.
                withContext(Dispatchers.Main) { onPrepareFinish() }
            }

            is RequestResult.Warning -> withContext(Dispatchers.Main) {
                viewState.showScreenState(
                        Warning(context.getString(
                                ErrorUtils.getErrorDescription(result.info))))
            }
            is RequestResult.Error -> withContext(Dispatchers.Main) {
                FirebaseCrashlytics.getInstance().recordException(result.throwable)
                viewState.showScreenState(
                        Warning(context.getString(
                                ErrorUtils.getErrorDescription(result.throwable))))
            }
        }
    }

    /**
     * Получаем адреса по истории
     */

    private fun getClientHistoryAddress(profile: Profile) =
            tenantRepository
                    .getClientHistoryAddress(profile, object : RequestCallbackListener {
                        override fun onPreExecute(disposable: Disposable) {}

                        // The address list itself is not used. Any successful result sets the
                        // history flag and retries onPrepareFinish.
                        override fun onSuccess(addressList: List<Any>) {
                            isClientHistoryResponseCompleted = true
                            onPrepareFinish()
                        }

                        // An error shows a warning and leaves the history flag unset, so
                        // navigation does not happen.
                        override fun onError(throwable: Throwable) {
                            viewState.showScreenState(Warning(context.getString(ErrorUtils.getErrorDescription(throwable))))
                        }

                        override fun onPostExecute() {}
                    })


    /**
     * Asks the backend to send a code to the phone. It passes the repository's profile rather than
     * the cached field, so profile does not need to be assigned first.
     */
    fun sendPhone(phone: String) {
        loginRepository.sendPhone(phone, "Google", profileRepository.getProfile(), object : RequestCallbackListener {

            override fun onPreExecute(disposable: Disposable) {
                viewState.showScreenState(Loading)
            }

            override fun onSuccess(phoneAcceptStatus: Int) {
                viewState.showScreenState(Success())
            }

            // This overload reports a refusal that carries an error code. The code is formatted
            // into the error_cannot_send_sms string.
            override fun onSuccess(errorTitle: String?, errorCode: Int) {
                viewState.showScreenState(Warning(context.getString(R.string.error_cannot_send_sms, errorCode)))
            }

            override fun onError(throwable: Throwable) {
                throwable.printStackTrace()
                viewState.showScreenState(Warning(context.getString(ErrorUtils.getErrorDescription(throwable))))
            }

            override fun onPostExecute() {

            }
        })
    }


    /**
     * Sets the tariff flag, then acts only when both the balance and history loads have reported
     * completion.
     */
    fun onPrepareFinish() {
        isTariffResponseCompleted = true

        if (isBalancesResponseCompleted
                && isClientHistoryResponseCompleted) {

            val requiredFields = getRequiredFieldList()

            val isRequiredName = requiredFields.contains("name")
            val isRequiredLastName = requiredFields.contains("last_name")
            val isRequiredEmail = requiredFields.contains("email")

            // The profile counts as unfilled when any required field is empty. For example,
            // required fields name and email, with an empty email, give isFilled false.
            val isFilled = !(profile.name.isEmpty() && isRequiredName
                    || profile.surname.isEmpty() && isRequiredLastName
                    || profile.email.isEmpty() && isRequiredEmail)


            when {
                // The checks run in order, so the filling requirement wins over the first-screen
                // preference. Any first-screen value other than "shop" leads to the taxi screen.
                preferencesHelper.isPrefEnabled("REQUIRE_FILING_PROFILE") && !isFilled ->
                    viewState.onAccept(R.id.action_nav_login_to_nav_file_profile)

                preferencesHelper.getText("PREF_FIRST_SCREEN") == "shop" ->
                    viewState.onAccept(R.id.action_nav_code_to_mainActivityProvider)

                else -> viewState.onAccept(R.id.action_nav_code_to_mainActivityTaxi)
            }
        }
    }

    /**
     * Parses a value such as "[name,email]" by dropping the first and last characters and
     * splitting on commas. Items are not trimmed. A string shorter than two characters makes
     * substring throw, which yields an empty array.
     */
    private fun getRequiredFieldList(): Array<String> {
        val prefText = preferencesHelper.getText("FILING_PROFILE_FIELDS")

        return try {
            prefText.substring(1, prefText.length - 1).split(",").toTypedArray()
        } catch (e: StringIndexOutOfBoundsException) {
            arrayOf()
        }
    }

    /**
     * Clears only the tariff and balance flags. The history flag keeps its value.
     */
    private fun resetResponseCompletedVariables() {
        isTariffResponseCompleted = false
        isBalancesResponseCompleted = false
    }

    /**
     * Replaces the cached profile and saves it through the repository.
     */
    fun updateProfile(profile: Profile) {
        this.profile = profile
        profileRepository.updateProfile(profile)
    }
}
