/*
 * Sends the phone-login requests to ClientApi in two styles: suspend functions that return a
 * RequestResult through the inherited safeApiCall, and callback functions that run an Rx chain and
 * report to a RequestCallbackListener. Each method reads the current time once and puts every
 * request field into a key-sorted TreeMap. It then passes that map and the profile to the
 * inherited getHeaders, and sends the same values as the API call's arguments. The code-step
 * methods take the phone from profile.phone rather than from a parameter.
 */
package com.veltalix.demorestaurant.data.repository

import android.content.Context
import com.veltalix.demorestaurant.data.PreferencesHelper
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.RequestResult
import com.veltalix.demorestaurant.data.network.interfaces.ClientApi
import com.veltalix.demorestaurant.data.network.response.SendSmsPasswordNewResponse
import com.veltalix.demorestaurant.data.network.response.tenant.auth.SendPhoneResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import java.util.Date
import java.util.TreeMap

/**
 * Besides the injected Context, ClientApi and PreferencesHelper, the compositeDisposable and
 * default handleResponse used below come from BaseRepositoryImpl.
 */
class LoginRepository(private val context: Context, private val clientApi: ClientApi,
                      private val preferencesHelper: PreferencesHelper) : BaseRepositoryImpl() {

    suspend fun sendPhoneAsync(phone: String, profile: Profile): RequestResult<SendPhoneResponse> {
        // The timestamp is read once, so the current_time handed to getHeaders equals the one sent
        // in the request.
        val time = Date().time.toString()
        // A TreeMap iterates in key order whatever the insertion order, so getHeaders sees
        // city_id, current_time and phone in that order.
        val requestParams = TreeMap<String, String>().apply {
            put("city_id", profile.cityId)
            put("current_time", time)
            put("phone", phone)
        }

        // The headers are built inside the block, so that work runs under the dispatcher given to
        // safeApiCall, together with the call itself.
        return safeApiCall(Dispatchers.IO) {
            val headers = getHeaders(context, profile, requestParams)
            clientApi.sendPhoneAsync(headers, profile.cityId, time, phone)
        }
    }

    suspend fun sendSmsCodeAsync(code: String, profile: Profile): RequestResult<SendSmsPasswordNewResponse> {
        val time = Date().time.toString()
        // The device token comes from stored preferences and goes into both the header map and the
        // request.
        val deviceToken = preferencesHelper.getText("device_token")

        val requestParams = TreeMap<String, String>().apply {
            put("city_id", profile.cityId)
            put("current_time", time)
            put("device_token", deviceToken)
            put("password", code)
            put("phone", profile.phone)
            put("referral_code", "")
        }

        return safeApiCall(Dispatchers.IO) {
            val headers = getHeaders(context, profile, requestParams)
            clientApi.sendSmsCodeAsync(headers, profile.cityId, time, preferencesHelper.getText("device_token"),
                    code, profile.phone, "")
        }
    }

    fun sendPhone(phone: String, servicePush: String, profile: Profile, listener: RequestCallbackListener) {
        val time = Date().time.toString()
        // android_uuid is read from preferences and sent as uuid in both the header map and the
        // call.
        val uuid = preferencesHelper.getText("android_uuid")

        // These hold the same fields as sendPhoneAsync plus service_push and uuid, kept in sorted
        // key order.
        val requestParams = TreeMap<String, String>().apply {
            put("city_id", profile.cityId)
            put("current_time", time)
            put("phone", phone)
            put("service_push", servicePush)
            put("uuid", uuid)
        }

        // The work subscribes on a new thread and is observed on the Android main thread, so every
        // listener callback runs there. onPreExecute receives the Disposable at subscription, and
        // doFinally calls onPostExecute after success, error or disposal.
        val disposable = clientApi
                .sendPhone(getHeaders(context, profile, requestParams), profile.cityId, time, phone, servicePush, uuid)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { listener.onPreExecute(it) }
                .doFinally { listener.onPostExecute() }
                .subscribe({
                    // A parsed response goes to the inherited handleResponse, which chooses
                    // between the listener's success and error paths.
                    handleResponse(listener, it)
                }, {
                    // Any error raised in the stream reaches onError as the Throwable itself.
                    listener.onError(it)
                })

        // The request is kept in the shared compositeDisposable so it can be disposed together
        // with other pending requests.
        compositeDisposable.add(disposable)
    }

    fun sendSmsCode(code: String, servicePush: String, profile: Profile, listener: RequestCallbackListener) {
        val time = Date().time.toString()
        val deviceToken = preferencesHelper.getText("device_token")
        val uuid = preferencesHelper.getText("android_uuid")

        // These hold the same fields as sendSmsCodeAsync plus service_push and uuid; the call
        // receives its device token from the same local read.
        val requestParams = TreeMap<String, String>().apply {
            put("city_id", profile.cityId)
            put("current_time", time)
            put("device_token", deviceToken)
            put("password", code)
            put("phone", profile.phone)
            put("referral_code", "")
            put("service_push", servicePush)
            put("uuid", uuid)
        }

        val disposable = clientApi
                .sendSmsCode(getHeaders(context, profile, requestParams), profile.cityId, time, deviceToken,
                        code, profile.phone, "", servicePush, uuid)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { listener.onPreExecute(it) }
                .doFinally { listener.onPostExecute() }
                .subscribe({
                    handleResponse(listener, it)
                }, {
                    listener.onError(it)
                })

        compositeDisposable.add(disposable)
    }
}
