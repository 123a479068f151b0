/*
 * Combines network requests through clientApi with local storage through tenantDao for cities,
 * tariffs, news, referrals, addresses and car models. Each network method builds a TreeMap of
 * request parameters around a millisecond timestamp, passes it with the profile to getHeaders, and
 * sends the same values to clientApi. Listener-style methods run the request on a new thread,
 * deliver the outcome on the Android main thread through handleResponse, and keep the subscription
 * in compositeDisposable. Other network methods return an unsubscribed Single, a RequestResult
 * from safeApiCall on Dispatchers.IO, or suspend until a blocking call on an IO coroutine
 * finishes. The remaining methods pass cached data to and from tenantDao, sometimes attaching
 * related rows before returning.
 */
package com.veltalix.demorestaurant.data.repository.tenant

import android.content.Context

import com.google.android.gms.maps.model.LatLng
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.CarModel
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.shop.News
import com.veltalix.demorestaurant.data.model.tariff.BonusData
import com.veltalix.demorestaurant.data.model.tariff.Tariff
import com.veltalix.demorestaurant.data.model.tariff.TariffGroup
import com.veltalix.demorestaurant.data.model.tariff.TariffOption
import com.veltalix.demorestaurant.data.model.tenant.AppConfig
import com.veltalix.demorestaurant.data.model.tenant.City
import com.veltalix.demorestaurant.data.model.tenant.CityContact
import com.veltalix.demorestaurant.data.model.tenant.Referral
import com.veltalix.demorestaurant.data.model.tenant.config.ScreenBlock
import com.veltalix.demorestaurant.data.model.tenant.config.ScreenCity
import com.veltalix.demorestaurant.data.model.tenant.config.ScreenConfig
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.RequestResult
import com.veltalix.demorestaurant.data.network.ResponseError
import com.veltalix.demorestaurant.data.network.interfaces.ClientApi
import com.veltalix.demorestaurant.data.network.response.ClientHistoryAddressesResponse
import com.veltalix.demorestaurant.data.network.response.ClientOwnAddressResponse
import com.veltalix.demorestaurant.data.network.response.ClientProfileResponse
import com.veltalix.demorestaurant.data.network.response.GetCarsResponse
import com.veltalix.demorestaurant.data.network.response.base.BaseResponse
import com.veltalix.demorestaurant.data.network.response.boats.GetMapObjectsResponse
import com.veltalix.demorestaurant.data.network.response.cars.AccessibleCarsResponse
import com.veltalix.demorestaurant.data.network.response.profile.GetRefillPersonalResponse
import com.veltalix.demorestaurant.data.network.response.profile.addresses.ClientOwnAddressUpdateResponse
import com.veltalix.demorestaurant.data.network.response.shop.ProviderNewsListResponse
import com.veltalix.demorestaurant.data.network.response.shop.ProviderNewsResponse
import com.veltalix.demorestaurant.data.network.response.tenant.CallbackToWorkerResponse
import com.veltalix.demorestaurant.data.network.response.tenant.CompanyInfoResponse
import com.veltalix.demorestaurant.data.network.response.tenant.DownloadLinksResponse
import com.veltalix.demorestaurant.data.network.response.tenant.GetStoryListResponse
import com.veltalix.demorestaurant.data.network.response.tenant.PingResponse
import com.veltalix.demorestaurant.data.network.response.tenant.ReferralListResponse
import com.veltalix.demorestaurant.data.network.response.tenant.SettingsResponse
import com.veltalix.demorestaurant.data.network.response.tenant.TenantCityResult
import com.veltalix.demorestaurant.data.network.response.tenant.UpdatePushTokenResponse
import com.veltalix.demorestaurant.data.network.response.tenant.bonuses.ActivateReferralSystemResponse
import com.veltalix.demorestaurant.data.network.response.tenant.bonuses.ReferralSystemResponse
import com.veltalix.demorestaurant.data.network.response.tenant.info_pages.AgreementPageResponse
import com.veltalix.demorestaurant.data.network.response.tenant.info_pages.ConfidentialPageResponse
import com.veltalix.demorestaurant.data.network.response.tenant.tariff.TariffGroupListResponse
import com.veltalix.demorestaurant.data.network.response.tenant.tariff.TariffListResponse
import com.veltalix.demorestaurant.data.repository.BaseRepositoryImpl
import com.veltalix.demorestaurant.data.storage.dao.TenantDao
import com.veltalix.demorestaurant.data.storage.mappers.tariff.TariffResponseToTariffMapper
import com.veltalix.demorestaurant.data.storage.mappers.tenant.NewsItemToNewsMapper
import com.veltalix.demorestaurant.util.UriUtils

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Date
import java.util.TreeMap

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds the dependencies the methods draw on. context and the profile go to getHeaders for every
 * request, and clientApi performs the calls. tenantDao serves the cached data, including the
 * selected tariff options read while building a car request. The two mappers turn tariff and news
 * responses into cached models in the suspend variants.
 */
class TenantRepositoryImpl(
    val context: Context,
    val clientApi: ClientApi,
    private val tenantDao: TenantDao,
    val tariffResponseToTariffMapper: TariffResponseToTariffMapper,
    val newsItemToNewsMapper: NewsItemToNewsMapper,


    ) : BaseRepositoryImpl(), TenantRepository {


    /**
     * Requests activation of the referral system given by referralId for the profile's phone. The
     * id is sent to clientApi as promo but is keyed referral_id in the parameter map, so the map
     * and the call carry the same value under different names.
     */
    override fun activateReferralSystemRequest(profile: Profile, referralId: String, listener: RequestCallbackListener) {
        //Запрашиваем активацию реферральной системы в заданном городе

        val currentTime = Date().time.toString()

        // A TreeMap keeps its keys in sorted order, so getHeaders sees the parameters
        // alphabetically whatever the insertion order. The keys here are also written in that
        // order. Each value in the map matches the one passed to clientApi below.
        val requestParams = TreeMap<String, String>()
        requestParams["current_time"] = currentTime
        // The phone is taken from the profile as it is, with no empty check, unlike getTariffList.
        requestParams["phone"] = profile.phone
        requestParams["referral_id"] = referralId

        // subscribeOn runs the request on a fresh thread, and observeOn delivers every callback on
        // the Android main thread. doOnSubscribe hands the Disposable to onPreExecute before the
        // request starts, and doFinally calls onPostExecute after success, error or disposal. A
        // response goes to handleResponse. Any error signalled by the Single goes straight to
        // listener.onError without passing through handleResponse.
        val disposable = clientApi.activateReferralSystem(
            headers = getHeaders(context, profile, requestParams),
            currentTime = currentTime,
            phone = profile.phone,
            promo = referralId
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { listener.onPreExecute(it) }
            .doFinally { listener.onPostExecute() }
            .subscribe(
                { handleResponse(listener, it) },
                { listener.onError(it) }
            )
        // Keeps the subscription in the inherited compositeDisposable; otherwise the Disposable
        // returned by subscribe would not be held anywhere in this class.
        compositeDisposable.add(disposable)
    }

    /**
     * Requests activation of a promo code for the profile's phone. The same promo string is sent
     * to clientApi as code and stored in the map under the code key.
     */
    override fun activateReferralCodeRequest(profile: Profile, promo: String, listener: RequestCallbackListener) {
        //Запрашиваем активацию промо-кода в заданном городе

        val currentTime = Date().time.toString()

        // Keys are inserted alphabetically (code, current_time, phone), matching the TreeMap's own
        // order.
        val requestParams = TreeMap<String, String>()
        requestParams["code"] = promo
        requestParams["current_time"] = currentTime
        requestParams["phone"] = profile.phone


        // Uses the same thread and listener wiring as activateReferralSystemRequest: the network
        // call runs on a new thread, callbacks arrive on the main thread, onPreExecute is called
        // before and onPostExecute after.
        val disposable = clientApi.activateReferralSystemCode(
            headers = getHeaders(context, profile, requestParams),
            code = promo,
            currentTime = currentTime,
            phone = profile.phone
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { listener.onPreExecute(it) }
            .doFinally { listener.onPostExecute() }
            .subscribe(
                { handleResponse(listener, it) },
                { listener.onError(it) }
            )
        compositeDisposable.add(disposable)
    }

    /**
     * Creates a saved address for the client on the server. The map for getHeaders holds
     * URL-encoded UTF-8 copies of the text fields, while clientApi receives the raw address
     * fields. In label and street, backslashes are turned into slashes before encoding. For
     * example, a street a\b becomes a/b and then a%2Fb in the map, but is sent to clientApi as
     * a\b.
     */
    override fun createClientOwnAddress(profile: Profile, address: Address, listener: RequestCallbackListener) {
        //Запрашиваем создание нового адреса в «Выбранном» для клиента

        val currentTime = Date().time.toString()

        val requestParams = TreeMap<String, String>()
        // URLEncoder turns spaces into + and reserved characters into %XX escapes. For example, a
        // comment door 2 is stored as door+2.
        requestParams["apt"] = URLEncoder.encode(address.apt, "UTF-8")
        requestParams["city"] = URLEncoder.encode(address.city, "UTF-8")
        requestParams["comment"] = URLEncoder.encode(address.comment, "UTF-8")
        requestParams["current_time"] = currentTime
        requestParams["house"] = URLEncoder.encode(address.house, "UTF-8")
        requestParams["housing"] = URLEncoder.encode(address.housing, "UTF-8")
        // Because the replacement happens before encoding, the encoded label in the map never
        // contains %5C. The label passed to clientApi keeps its backslashes.
        requestParams["label"] = URLEncoder.encode(address.label.replace("\\", "/"), "UTF-8")
        // lat and lon must be non-null. They are encoded here and unwrapped with !! for the API
        // call below, so a null value throws before any request is sent.
        requestParams["lat"] = URLEncoder.encode(address.lat, "UTF-8")
        requestParams["lon"] = URLEncoder.encode(address.lon, "UTF-8")
        // phone and type are stored without encoding, unlike the address text fields around them.
        requestParams["phone"] = profile.phone
        requestParams["porch"] = URLEncoder.encode(address.porch, "UTF-8")
        requestParams["street"] = URLEncoder.encode(address.street.replace("\\", "/"), "UTF-8")
        requestParams["type"] = address.type


        // The API call carries the raw field values; only the copies in the map are encoded.
        val disposable = clientApi.createClientOwnAddress(
            headers = getHeaders(context, profile, requestParams),
            apt = address.apt,
            city = address.city,
            comment = address.comment,
            currentTime = currentTime,
            house = address.house,
            housing = address.housing,
            label = address.label,
            lat = address.lat!!,
            lon = address.lon!!,
            phone = profile.phone,
            porch = address.porch,
            street = address.street,
            type = address.type
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { listener.onPreExecute(it) }
            .doFinally { listener.onPostExecute() }
            .subscribe(
                { handleResponse(listener, it) },
                { listener.onError(it) }
            )
        compositeDisposable.add(disposable)
    }

    /**
     * Deletes one saved address on the server. The address id is sent to clientApi as the clientId
     * argument and keyed id in the map.
     */
    override fun deleteClientOwnAddress(profile: Profile, addressId: String, listener: RequestCallbackListener) {

        //Удаляем адрес из «Выбранного» на стороне сервера для клиента
        val currentTime = Date().time.toString()

        val requestParams = TreeMap<String, String>()
        requestParams["current_time"] = currentTime
        requestParams["id"] = addressId
        requestParams["phone"] = profile.phone


        val disposable = clientApi.deleteClientOwnAddress(
            headers = getHeaders(context, profile, requestParams),
            currentTime = currentTime,
            clientId = addressId,
            phone = profile.phone
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { listener.onPreExecute(it) }
            .doFinally { listener.onPostExecute() }
            .subscribe(
                { handleResponse(listener, it) },
                { listener.onError(it) }
            )
        compositeDisposable.add(disposable)

    }

    /**
     * Fetches the car models available for a tariff. Only current_time and tariff_id go into the
     * map; no phone is sent.
     */
    override fun getAccessibleCarListRequest(profile: Profile, tariffId: String, listener: RequestCallbackListener) {
        // This is milliseconds since the epoch as a decimal string. The same string goes into the
        // map and is sent as currentTime, so both carry an identical timestamp.
        val currentTime = Date().time.toString()

        val requestParams = TreeMap<String, String>()
        requestParams["current_time"] = currentTime
        requestParams["tariff_id"] = tariffId

        val disposable = clientApi.getAccessibleCarModelRequest(
            headers = getHeaders(context, profile, requestParams),
            currentTime = currentTime,
            tariffId = tariffId)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { listener.onPreExecute(it) }
            .doFinally { listener.onPostExecute() }
            .subscribe(
                { handleResponse(listener, it) },
                { listener.onError(it) }
            )
        compositeDisposable.add(disposable)

    }

    /**
     * Returns the agreement page as a Single with schedulers set but not subscribed. Nothing runs
     * until the caller subscribes. The listener and handleResponse are not involved, and the
     * subscription is not added to compositeDisposable, so the caller owns its disposal.
     */
    override fun getAgreementPage(profile: Profile): Single<AgreementPageResponse> {
        val currentTime = Date().time.toString()
        val requestParams = TreeMap<String, String>()
        requestParams["current_time"] = currentTime
        // subscribeOn and observeOn are applied here, so the caller's subscription already runs on
        // a new thread and emits on the main thread.
        return clientApi.getAgreementPage(
            headers = getHeaders(context, profile, requestParams),
            currentTime = currentTime
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Requests a callback to the worker for the given order. If the reply is a
     * CallbackToWorkerResponse, handleResponse delivers its setResult value, or 0 when that value
     * is missing.
     */
    override fun getCallbackToWorker(profile: Profile, orderId: String, listener: RequestCallbackListener) {
        val currentTime = Date().time.toString()
        val requestParams = TreeMap<String, String>()
        requestParams["current_time"] = currentTime
        requestParams["order_id"] = orderId
        val disposable = clientApi.getCallbackToWorker(
            headers = getHeaders(context, profile, requestParams),
            currentTime = currentTime,
            orderId = orderId
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { listener.onPreExecute(it) }
            .doFinally { listener.onPostExecute() }
            .subscribe(
                { handleResponse(listener, it) },
                { listener.onError(it) }
            )
        compositeDisposable.add(disposable)
    }

    /**
     * Requests cars near a point for a tariff and payment type. Before the request starts, it
     * reads the tariff's selected options from tenantDao synchronously on the calling thread; only
     * the network call itself is moved to a new thread.
     */
    override fun getCarsRequest(
        profile: Profile,
        latLng: LatLng,
        exceptCarModels: List<CarModel>,
        tariff: Tariff,
        paymentType: String,
        listener: RequestCallbackListener
    ) {
        //Запрашиваем автомобили на карте для клиента

        val currentTime = Date().time.toString()

        val requestParams = TreeMap<String, String>()

        // A carClassId of 0 means no class. The value then becomes null, the car_class_id key is
        // left out of the map, and null is passed to clientApi. For example, 4 gives "4" and 0
        // gives null.
        val carClassId = if (tariff.carClassId != 0) tariff.carClassId.toString() else null
        // Only CASH and CARD_TERMINAL are passed through; every other value, including an empty
        // string, is sent as NO_CASH. For example, CARD becomes NO_CASH.
        val payment = if (paymentType == "CASH" || paymentType == "CARD_TERMINAL") paymentType else "NO_CASH"

        // Assigned in every branch below; it stays an empty string when there are no selected
        // options or when anything fails.
        var additionalOptions: String
        try {
            // Reads the selected options for this tariff; a null result from the DAO is treated as
            // an empty list.
            val optionList = tenantDao.getSelectedTariffOptionList(tariff.tariffId) ?: emptyList()
            val jsonArray = JSONArray()

            // Each option becomes one JSON object holding option_id and quantity, where quantity
            // is the selected count converted to a string.
            optionList.forEach { option ->
                val optionJson = JSONObject()
                optionJson.put("option_id", option.optionIdSecondary)
                optionJson.put("quantity", option.selectedCount.toString())
                jsonArray.put(optionJson)
            }

            // When there are options, the JSON array text is URL-encoded, so its brackets, braces,
            // quotes, colons and commas become %XX escapes. With no options, the value is an empty
            // string.
            additionalOptions = if (jsonArray.length() > 0) {
                try {
                    URLEncoder.encode(jsonArray.toString(), "UTF-8")
                } catch (uee: UnsupportedEncodingException) {
                    // UTF-8 is a charset every Java platform must support; if this exception still
                    // occurs, the options are sent as an empty string.
                    uee.printStackTrace()
                    ""
                }
            } else ""
        } catch (e: Exception) {
            // Any failure while reading options or building the JSON, including an exception from
            // the DAO, leaves additionalOptions empty instead of stopping the request.
            e.printStackTrace()
            additionalOptions = ""
        }

        // This key is always present in the map, even when empty, matching the value passed to
        // clientApi.
        requestParams["additional_options"] = additionalOptions
        if (carClassId != null) requestParams["car_class_id"] = carClassId
        requestParams["city_id"] = profile.cityId
        requestParams["current_time"] = currentTime
        // Joins the excluded model ids with commas and no trailing separator. For example, ids 5
        // and 7 give 5,7, which becomes 5%2C7 after URL encoding.
        val exceptionModelsSb = StringBuilder()
        for (i in exceptCarModels.indices) {
            exceptionModelsSb.append(exceptCarModels[i].modelId)
            if (i < exceptCarModels.size - 1) exceptionModelsSb.append(",")
        }
        // An empty exclusion list sends an empty string rather than leaving the parameter out.
        val exceptCarModelsValue = if (exceptCarModels.isNotEmpty()) {
            try {
                URLEncoder.encode(exceptionModelsSb.toString(), "UTF-8")
            } catch (uee: UnsupportedEncodingException) {
                uee.printStackTrace()
                ""
            }
        } else {
            ""
        }

        requestParams["except_car_models"] = exceptCarModelsValue
        // Coordinates use Double.toString, giving the same text as the fromLat and fromLon
        // arguments below.
        requestParams["from_lat"] = latLng.latitude.toString()
        requestParams["from_lon"] = latLng.longitude.toString()
        requestParams["payment"] = payment
        // The same radius literal is repeated in the clientApi call, so both places must change
        // together.
        requestParams["radius"] = "3000"
        requestParams["worker_position"] = tariff.positionId

        // The arguments mirror the map: the encoded option and exclusion strings, and a null
        // carClassId when there is no class.
        val disposable = clientApi.getCarsRequest(
            headers = getHeaders(context, profile, requestParams),
            additionalOptions = additionalOptions,
            carClassId = carClassId,
            cityId = profile.cityId,
            currentTime = currentTime,
            excludeCarModels = exceptCarModelsValue,
            fromLat = latLng.latitude.toString(),
            fromLon = latLng.longitude.toString(),
            payment = payment,
            radius = "3000",
            worker_position = tariff.positionId)

            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { listener.onPreExecute(it) }
            .doFinally { listener.onPostExecute() }
            .subscribe(
                { handleResponse(listener, it) },
                { listener.onError(it) }
            )
        compositeDisposable.add(disposable)

    }

    /**
     * Requests map objects for the profile's city, sending only the city id and the timestamp.
     */
    override fun getMapObjectsRequest(
        profile: Profile,
        latLng: LatLng,
        exceptCarModels: List<CarModel>,
        tariff: Tariff,
        paymentType: String,
        listener: RequestCallbackListener
    ) {
        //Запрашиваем объекты на карте для клиента

        val currentTime = Date().time.toString()

        val requestParams = TreeMap<String, String>()
        requestParams["city_id"] = profile.cityId
        requestParams["current_time"] = currentTime


        val disposable = clientApi.getMapObjectsRequest(
            headers = getHeaders(context, profile, requestParams),
            cityId = profile.cityId,
            currentTime = currentTime
        )

            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { listener.onPreExecute(it) }
            .doFinally { listener.onPostExecute() }
            .subscribe(
                { handleResponse(listener, it) },
                { listener.onError(it) }
            )
        compositeDisposable.add(disposable)

    }

    /**
     * Returns the address-history request for the profile's city and phone as a scheduled but
     * unsubscribed Single. It bypasses handleResponse, so a nonzero response code reaches the
     * caller as an ordinary success value that the caller must check.
     */
    override fun getClientHistoryAddress(profile: Profile):Single<ClientHistoryAddressesResponse>{
        val currentTime = Date().time.toString()

        val requestParams = TreeMap<String, String>()
        requestParams["city_id"] = profile.cityId
        requestParams["current_time"] = currentTime
        requestParams["phone"] = profile.phone


        return clientApi.getClientHistoryAddress(
            headers = getHeaders(context, profile, requestParams),
            cityId = profile.cityId,
            currentTime = currentTime,
            phone = profile.phone
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * Listener variant of the same request. For a code-0 ClientHistoryAddressesResponse,
     * handleResponse passes response.result to onSuccess.
     */
    override fun getClientHistoryAddress(profile: Profile, listener: RequestCallbackListener) {
        //Запрашиваем историю адресов у клиента

        val currentTime = Date().time.toString()

        val requestParams = TreeMap<String, String>()
        requestParams["city_id"] = profile.cityId
        requestParams["current_time"] = currentTime
        requestParams["phone"] = profile.phone


        val disposable = clientApi.getClientHistoryAddress(
            headers = getHeaders(context, profile, requestParams),
            cityId = profile.cityId,
            currentTime = currentTime,
            phone = profile.phone
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { listener.onPreExecute(it) }
            .doFinally { listener.onPostExecute() }
            .subscribe(
                { handleResponse(listener, it) },
                { listener.onError(it) }
            )
        compositeDisposable.add(disposable)

    }

    /**
     * Returns the saved-address request for the profile's phone as an unsubscribed Single; the
     * caller must check the response code itself.
     */
    override fun getClientOwnAddresses(profile: Profile): Single<ClientOwnAddressResponse> {
        //Запрашиваем адреса у клиента в «Выбранном»

        val currentTime = Date().time.toString()

        val requestParams = TreeMap<String, String>()
        requestParams["current_time"] = currentTime
        requestParams["phone"] = profile.phone


        return clientApi.getClientOwnAddresses(
            headers = getHeaders(context, profile, requestParams),
            currentTime = currentTime,
            phone = profile.phone
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * Listener variant; for a code-0 ClientOwnAddressResponse, handleResponse passes its result to
     * onSuccess.
     */
    override fun getClientOwnAddresses(profile: Profile, listener: RequestCallbackListener) {
        //Запрашиваем адреса у клиента в «Выбранном»

        val currentTime = Date().time.toString()

        val requestParams = TreeMap<String, String>()
        requestParams["current_time"] = currentTime
        requestParams["phone"] = profile.phone


        val disposable = clientApi.getClientOwnAddresses(
            headers = getHeaders(context, profile, requestParams),
            currentTime = currentTime,
            phone = profile.phone
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { listener.onPreExecute(it) }
            .doFinally { listener.onPostExecute() }
            .subscribe(
                { handleResponse(listener, it) },
                { listener.onError(it) }
            )
        compositeDisposable.add(disposable)

    }

    /**
     * Fetches the client profile. In handleResponse, a ClientProfileResponse with a result is
     * unwrapped to its clientProfile. A missing result is reported through onError with the
     * response's info and code.
     */
    override fun getClientProfile(profile: Profile, listener: RequestCallbackListener) {

        //Запрашиваем профиль клиента

        val currentTime = Date().time.toString()

        val requestParams = TreeMap<String, String>()
        requestParams["current_time"] = currentTime
        requestParams["phone"] = profile.phone

        val disposable = clientApi.getClientProfile(
            headers = getHeaders(context, profile, requestParams),
            currentTime = currentTime,
            phone = profile.phone
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { listener.onPreExecute(it) }
            .doFinally { listener.onPostExecute() }
            .subscribe(
                { handleResponse(listener, it) },
                { listener.onError(it) }
            )
        compositeDisposable.add(disposable)

    }
    /**
     * Returns the confidentiality page as an unsubscribed Single that runs on a new thread and
     * delivers on the main thread.
     */
    override fun getConfidentialPage(profile: Profile): Single<ConfidentialPageResponse> {
        //Запрашиваем страницу конфиденциальности
        val currentTime = Date().time.toString()
        val requestParams = TreeMap<String, String>()
        requestParams["current_time"] = currentTime

        return clientApi.getConfidentialPage(
            headers = getHeaders(context, profile, requestParams),
            currentTime = currentTime
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * Fetches download links. If the reply is a DownloadLinksResponse, handleResponse passes its
     * android and ios values to onSuccess as two arguments.
     */
    override fun getDownloadLinks(profile: Profile, listener: RequestCallbackListener) {
        //Запрашиваем ссылки для закачки нового приложения

        val currentTime = Date().time.toString()

        val requestParams = TreeMap<String, String>()
        requestParams["current_time"] = currentTime


        val disposable = clientApi.getDownloadLinks(
            headers = getHeaders(context, profile, requestParams),
            currentTime = currentTime
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { listener.onPreExecute(it) }
            .doFinally { listener.onPostExecute() }
            .subscribe(
                { handleResponse(listener, it) },
                { listener.onError(it) }
            )
        compositeDisposable.add(disposable)

    }
    /**
     * Returns the company info request as an unsubscribed Single; only the timestamp is sent.
     */
    override fun getInfoPage(profile: Profile):Single<CompanyInfoResponse> {
        //Запрашиваем страницу с инфо о компании

        val currentTime = Date().time.toString()

        val requestParams = TreeMap<String, String>()
        requestParams["current_time"] = currentTime

        return clientApi.getInfoPage(
            headers = getHeaders(context, profile, requestParams),
            currentTime = currentTime
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Fetches referral systems for the profile's phone. If the reply is a ReferralListResponse,
     * handleResponse delivers its referralSystem list, or an empty list when result is null.
     */
    override fun getReferralSystemList(profile: Profile, listener: RequestCallbackListener) {
        //Запрашиваем список рефферальных систем в заданном городе

        val currentTime = Date().time.toString()

        val requestParams = TreeMap<String, String>()
        requestParams["current_time"] = currentTime
        requestParams["phone"] = profile.phone


        val disposable = clientApi.getReferralSystemList(
            headers = getHeaders(context, profile, requestParams),
            currentTime = currentTime,
            phone = profile.phone
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { listener.onPreExecute(it) }
            .doFinally { listener.onPostExecute() }
            .subscribe(
                { handleResponse(listener, it) },
                { listener.onError(it) }
            )
        compositeDisposable.add(disposable)

    }

    /**
     * Requests a top-up link for the given sum; clientId rather than phone identifies the client
     * here. safeApiCall runs the block on Dispatchers.IO and returns the outcome as a
     * RequestResult instead of using a listener.
     */
    override suspend fun getRefillPersonalLink(profile: Profile, sum: String): RequestResult<GetRefillPersonalResponse> {
        val currentTime = Date().time.toString()

        val requestParams = TreeMap<String, String>()
        requestParams["client_id"] = profile.clientId
        requestParams["current_time"] = currentTime
        requestParams["sum"] = sum

        // getHeaders is evaluated inside the block, so it runs when safeApiCall executes the block
        // rather than before it.
        return safeApiCall(Dispatchers.IO){
            clientApi.getRefillPersonalLink(
                headers = getHeaders(context, profile, requestParams),
                currentTime = currentTime,
                clientId = profile.clientId,
                sum = sum)
        }
    }

    /**
     * Fetches settings with only the timestamp as a parameter and returns the result of
     * safeApiCall.
     */
    override suspend fun getSettingsRequest(profile: Profile):RequestResult<SettingsResponse>{
        val currentTime = Date().time.toString()

        val requestParams = TreeMap<String, String>()
        requestParams["current_time"] = currentTime


        return safeApiCall(Dispatchers.IO){

            clientApi.getSettings(
                headers = getHeaders(context, profile, requestParams),
                currentTime = currentTime)
        }

    }

    /**
     * Fetches the city's tariff list for a listener. Unlike the other listener methods, this chain
     * has no doOnSubscribe or doFinally, so onPreExecute and onPostExecute are never called; only
     * onSuccess or onError is.
     */
    override fun getTariffList(profile: Profile, listener: RequestCallbackListener) {

        //Запрашиваем дополнительные услуги в выбранном городе

        val currentTime = Date().time.toString()
        // A null or empty phone becomes null; it is then left out of the map and passed as null to
        // clientApi. For example, a phone of "" sends no phone key.
        val phone = if (profile.phone.isNullOrEmpty()) null else profile.phone

        val requestParams = TreeMap<String, String>()
        requestParams["city_id"] = profile.cityId
        requestParams["current_time"] = currentTime
        // profile.phone is non-null whenever phone is, because phone was copied from it.
        if (phone != null) requestParams["phone"] = profile.phone


        val disposable = clientApi.getTariffList(
            headers = getHeaders(context, profile, requestParams),
            cityId = profile.cityId,
            currentTime = currentTime,
            phone = phone
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { handleResponse(listener, it) },
                { listener.onError(it) }
            )
        compositeDisposable.add(disposable)

    }

    /**
     * Suspends until the city's tariff list has been fetched, then returns the tariff whose id
     * equals tariffId. The work runs in a coroutine launched on Dispatchers.IO in this
     * repository's scope, and blockingGet holds that IO thread until the response arrives.
     */
    override suspend fun getTariffListRequest(profile: Profile, tariffId: String): Tariff{
        // suspendCoroutine suspends the caller until the continuation is resumed. Each path below
        // calls exactly one of resume or resumeWithException.
        return suspendCoroutine { continuation ->
            launch(Dispatchers.IO) {
                //Запрашиваем тарифы города и возвращаем тариф с заданным идентификатором
                try {
                    val currentTime = Date().time.toString()
                    // Follows the same phone rule as getTariffList: a null or empty phone means no
                    // phone key and a null argument.
                    val phone = if (profile.phone.isNullOrEmpty()) null else profile.phone

                    val requestParams = TreeMap<String, String>()
                    requestParams["city_id"] = profile.cityId
                    requestParams["current_time"] = currentTime
                    if (phone != null) requestParams["phone"] = profile.phone

                    // blockingGet waits on the IO thread for the single response; a network error
                    // is thrown here and caught below.
                    val response = clientApi.getTariffList(
                        headers = getHeaders(context, profile, requestParams),
                        cityId = profile.cityId,
                        currentTime = currentTime,
                        phone = phone
                    ).blockingGet()

                    // A null result is treated as empty. Each item is mapped to a cached Tariff
                    // before matching, so the comparison uses the mapped tariffId. If nothing
                    // matches, first throws NoSuchElementException. The response code is not
                    // checked here.
                    val tariff = response.result.orEmpty()
                        .map { tariffResponseToTariffMapper.responseToCached(it) }
                        .first { it.tariffId == tariffId }
                    continuation.resume(tariff)
                } catch (e: Exception) {
                    // Any exception, including the no-match case, is rethrown to the caller at its
                    // suspension point.
                    continuation.resumeWithException(e)
                }
            }
        }
    }

    /**
     * Fetches the tariff groups of the profile's city; a code-0 TariffGroupListResponse passes
     * response.result to onSuccess.
     */
    override fun getTariffGroupList(profile: Profile, listener: RequestCallbackListener) {
        //Запрашиваем список групп дополнительных услуг в выбранном городе
        val currentTime = Date().time.toString()

        val requestParams = TreeMap<String, String>()
        requestParams["city_id"] = profile.cityId
        requestParams["current_time"] = currentTime


        val disposable = clientApi.getTariffGroupList(
            headers = getHeaders(context, profile, requestParams),
            cityId = profile.cityId,
            currentTime = currentTime
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { listener.onPreExecute(it) }
            .doFinally{listener.onPostExecute()}
            .subscribe(
                { handleResponse(listener, it) },
                { listener.onError(it) }
            )
        compositeDisposable.add(disposable)

    }

    /**
     * Fetches one news item by id. newsId is passed to clientApi only and is not part of the map
     * given to getHeaders.
     */
    override fun requestNews(profile: Profile, newsId: String, listener: RequestCallbackListener) {
        //Запрашиваем новость по идентификатору

        val currentTime = Date().time.toString()

        val requestParams = TreeMap<String, String>()
        requestParams["city_id"] = profile.cityId
        requestParams["current_time"] = currentTime


        val disposable = clientApi.getSingleNews(
            headers = getHeaders(context, profile, requestParams),
            newsId = newsId,
            cityId = profile.cityId,
            currentTime = currentTime
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { listener.onPreExecute(it) }
            .doFinally { listener.onPostExecute() }
            .subscribe(
                { handleResponse(listener, it) },
                { listener.onError(it) }
            )
        compositeDisposable.add(disposable)

    }

    /**
     * Updates a saved address. The map is built as in createClientOwnAddress plus the id key:
     * URL-encoded copies for getHeaders, raw values for clientApi.
     */
    override fun updateClientAddressRequest(
        profile: Profile,
        address: Address,
        addressId: String,
        listener: RequestCallbackListener
    ) {
        //Запрашиваем обновление адреса в «Выбранном» для клиента

        val currentTime = Date().time.toString()


        val requestParams = TreeMap<String, String>()
        requestParams["apt"] = URLEncoder.encode(address.apt, "UTF-8")
        requestParams["city"] = URLEncoder.encode(address.city, "UTF-8")
        requestParams["comment"] = URLEncoder.encode(address.comment, "UTF-8")
        requestParams["current_time"] = currentTime
        requestParams["house"] = URLEncoder.encode(address.house, "UTF-8")
        requestParams["housing"] = URLEncoder.encode(address.housing, "UTF-8")
        // The address id is inserted between housing and label, where it falls alphabetically, and
        // is not encoded.
        requestParams["id"] = addressId
        requestParams["label"] = URLEncoder.encode(address.label.replace("\\", "/"), "UTF-8")
        // lat and lon must be non-null here too, as in createClientOwnAddress.
        requestParams["lat"] = URLEncoder.encode(address.lat, "UTF-8")
        requestParams["lon"] = URLEncoder.encode(address.lon, "UTF-8")
        requestParams["phone"] = profile.phone
        requestParams["porch"] = URLEncoder.encode(address.porch, "UTF-8")
        requestParams["street"] = URLEncoder.encode(address.street.replace("\\", "/"), "UTF-8")
        requestParams["type"] = address.type


        val disposable = clientApi.updateClientOwnAddress(
            headers = getHeaders(context, profile, requestParams),
            apt = address.apt,
            city = address.city,
            comment = address.comment,
            currentTime = currentTime,
            house = address.house,
            housing = address.housing,
            id = addressId,
            label = address.label,
            lat = address.lat!!,
            lon = address.lon!!,
            phone = profile.phone,
            porch = address.porch,
            street = address.street,
            type = address.type
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { listener.onPreExecute(it) }
            .doFinally { listener.onPostExecute() }
            .subscribe(
                { handleResponse(listener, it) },
                { listener.onError(it) }
            )
        compositeDisposable.add(disposable)

    }

    /**
     * Fetches the story list for the profile's city and returns a RequestResult from safeApiCall
     * on Dispatchers.IO.
     */
    override suspend fun getStoryListRequest(profile: Profile):RequestResult<GetStoryListResponse> {
        val currentTime = Date().time.toString()

        val requestParams = TreeMap<String, String>()
        requestParams["city_id"] = profile.cityId
        requestParams["current_time"] = currentTime

        return safeApiCall(Dispatchers.IO){
            clientApi.getStoryListRequest(
                headers = getHeaders(context, profile, requestParams),
                currentTime = currentTime,
                cityId = profile.cityId)
        }
    }

    /**
     * Fetches the tenant's city list with only the timestamp as a parameter. The whole response
     * comes back wrapped in a RequestResult, without passing through handleResponse.
     */
    override suspend fun getTenantCity(profile: Profile):RequestResult<TenantCityResult>{
        val currentTime = Date().time.toString()

        val requestParams = TreeMap<String, String>()
        requestParams["current_time"] = currentTime

        return safeApiCall(Dispatchers.IO){
            clientApi.getTenantCityList(
                headers = getHeaders(context, profile, requestParams),
                currentTime = currentTime)
        }
    }

    /**
     * Sends the push token with device details. The city id comes from the cityId argument, not
     * from the profile. The map holds the device name encoded by UriUtils.encode, while clientApi
     * receives the raw deviceName. servicePush is passed as serverType.
     */
    override suspend fun updatePushTokenRequest(
        profile: Profile,
        cityId: String,
        deviceName: String,
        servicePush: String,
        token: String,
        uuid: String
    ):RequestResult<UpdatePushTokenResponse> {
        //Обновляем пуш-токен в инфо о клиенте
        val currentTime = Date().time.toString()

        val requestParams = TreeMap<String, String>()
        requestParams["city_id"] = cityId
        requestParams["current_time"] = currentTime
        requestParams["device_name"] = UriUtils.encode(deviceName)
        requestParams["push_token"] = token
        requestParams["service_push"] = servicePush
        requestParams["uuid"] = uuid

        return safeApiCall(Dispatchers.IO){
            clientApi.updatePushToken(
                headers = getHeaders(context, profile, requestParams),
                cityId = cityId,
                currentTime = currentTime,
                deviceName = deviceName,
                serverType = servicePush,
                token = token,
                uuid = uuid)
        }
    }

    /**
     * Fetches one page of news for the profile's city, with an optional type. A code-0
     * ProviderNewsListResponse is delivered as its list and meta; a null result is delivered as
     * onError.
     */
    override fun requestNewsList(
        profile: Profile,
        page: String,
        type: String?,
        listener: RequestCallbackListener
    ) {
        //Запрашиваем скидки, акции, и баннеры для клиента

        val currentTime = Date().time.toString()

        val requestParams = TreeMap<String, String>()
        requestParams["city_id"] = profile.cityId
        requestParams["current_time"] = currentTime
        requestParams["page"] = page
        // A null type leaves the key out of the map and is passed as null to clientApi.
        if (type != null) requestParams["type"] = type

        val disposable = clientApi.getNews(
            headers = getHeaders(context, profile, requestParams),
            cityId = profile.cityId,
            currentTime = currentTime,
            page = page,
            type = type
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { listener.onPreExecute(it) }
            .doFinally { listener.onPostExecute() }
            .subscribe(
                { handleResponse(listener, it) },
                { listener.onError(it) }
            )
        compositeDisposable.add(disposable)

    }
    /**
     * Suspending variant of requestNewsList that returns mapped News items instead of calling a
     * listener. It launches an IO coroutine in this repository's scope, blocks it on the request,
     * and resumes the caller with the list or the exception.
     */
    override suspend fun requestNewsListAsync(
        profile: Profile,
        page: String,
        type: String?
    ): List<News>{
        //Запрашиваем скидки, акции, и баннеры для клиента
     return suspendCoroutine { continuation ->
         launch(Dispatchers.IO) {
             try {
                 val currentTime = Date().time.toString()

                 val requestParams = TreeMap<String, String>()
                 requestParams["city_id"] = profile.cityId
                 requestParams["current_time"] = currentTime
                 requestParams["page"] = page
                 if (type != null) requestParams["type"] = type

                 val response = clientApi.getNews(
                     headers = getHeaders(context, profile, requestParams),
                     cityId = profile.cityId,
                     currentTime = currentTime,
                     page = page,
                     type = type
                 ).blockingGet()

                 // A null result or null list yields an empty list, and each item goes through
                 // newsItemToNewsMapper. The response code is not checked, so a reply with no
                 // result also returns an empty list.
                 val newsList = response.result?.list.orEmpty().map { newsItemToNewsMapper.responseToCached(it) }
                 continuation.resume(newsList)
             } catch (e: Exception) {
                 continuation.resumeWithException(e)
             }
         }
     }
    }

    override fun activateBonusRequest(
        profile: Profile,
        promo: String,
        listener: RequestCallbackListener
    ) {
    }

    /**
     * Dispatches a response by its runtime type. Code 0 is the only success code; any other code,
     * for any type, goes to onError with the response's info and code. Branches are checked from
     * top to bottom and the first matching type wins. A code-0 response of a type not listed here
     * produces no callback at all.
     */
    override fun handleResponse(listener: RequestCallbackListener, response: BaseResponse) {
        if (response.code == 0) {
            if (response is AccessibleCarsResponse)
                listener.onSuccess(response.result)
            else if (response is DownloadLinksResponse) {
                // With a null result, nothing is called on the listener, neither success nor
                // error.
                val result = response.result
                if (result != null) listener.onSuccess(result.android, result.ios)
            } else if (response is TariffListResponse)
                listener.onSuccess(response.result)
            else if (response is TariffGroupListResponse)
                listener.onSuccess(response.result)
            else if (response is ReferralSystemResponse) {
                // The result is converted with toInt before delivery. A null result becomes
                // onError carrying the response's info and code, which is 0 in this branch.
                val result = response.result
                if (result != null) listener.onSuccess(result.toInt())
                else listener.onError(ResponseError(response.info, response.code))
            } else if (response is GetCarsResponse) {
                // A missing result or car list is delivered as an empty list, not as an error.
                val result = response.result
                listener.onSuccess(result?.cars ?: emptyList())
            } else if (response is GetMapObjectsResponse)
                listener.onSuccess(response.result)
            else if (response is ClientHistoryAddressesResponse)
                listener.onSuccess(response.result)
            else if (response is ClientOwnAddressResponse)
                listener.onSuccess(response.result)
            else if (response is ClientProfileResponse) {
                // A non-null result is unwrapped to clientProfile with !!, so clientProfile must
                // be present whenever result is.
                if (response.result != null) {
                    val clientProfile = response.result!!.clientProfile!!

                    listener.onSuccess(clientProfile)
                } else listener.onError(ResponseError(response.info, response.code))
            } else if (response is ReferralListResponse)
                listener.onSuccess(response.result?.referralSystem ?: emptyList())
            else if (response is TariffListResponse)
                listener.onSuccess(response.result)
            else if (response is TenantCityResult) {
                // The let block runs only for a non-null result; a null result takes the elvis
                // branch and sends onError with code 0.
                response.result?.let {
                    listener.onSuccess(it.cityList)
                } ?: listener.onError(ResponseError(response.info, response.code))

            } else if (response is PingResponse) {
                // A missing time is reported as 0L.
                listener.onSuccess(response.result?.time ?: 0L)
            } else if (response is ClientOwnAddressUpdateResponse)
                // A saved-address update carries no payload, so onSuccess is called with no
                // arguments.
                listener.onSuccess()

            else if (response is ReferralListResponse)
                listener.onSuccess(response.result?.referralSystem ?: emptyList())

            else if (response is ActivateReferralSystemResponse) {
                // isActivate is sent as text, and code is sent only when isActivate is 1. For
                // example, isActivate 1 with code ABC gives ("1", "ABC"), and isActivate 0 gives
                // ("0", ""). A null result calls nothing.
                val result = response.result
                if (result != null)
                    listener.onSuccess(
                        result.isActivate.toString(),
                        if (result.isActivate == 1) result.code ?: "" else ""
                    )
            } else if (response is CallbackToWorkerResponse) {
                val result = response.result
                // A null result or a null setResult becomes 0.
                listener.onSuccess(result?.setResult ?: 0)
            } else if (response is ProviderNewsListResponse)
                // Delivers the page list and its meta together; a null result becomes onError with
                // code 0.
                response.result?.let { listener.onSuccess(it.list, it.meta) } ?: listener.onError(ResponseError(response.info, response.code))
            else if (response is ProviderNewsResponse)
                // result is unwrapped with !!, so a code-0 ProviderNewsResponse must carry a
                // result.
                listener.onSuccess(response.result!!)


        }
        else listener.onError(ResponseError(response.info, response.code))

    }



    /**
     * Inserts each city separately and counts the inserts that returned a positive row id. Returns
     * true only when every insert did: if the third of three inserts returned 0 or less, count is
     * 2 and the result is false. An empty list gives 0 == 0 and returns true.
     */
    override suspend fun saveCityList(cityList: List<City>): Boolean {
        var count = 0

        cityList.forEach {
         val id = tenantDao.insertCity(it)
            if (id > 0) count++
        }

        return cityList.size == count
    }

    /**
     * Inserts contacts one by one and does not check any result.
     */
    override fun saveCityContactList(contactList: List<CityContact>) {
        contactList.forEach { contact ->
           tenantDao.insertCityContact(contact)
        }
    }

    /**
     * Passes the cities to a single DAO method that inserts them with their contacts, and returns
     * its Boolean unchanged.
     */
    override suspend fun saveCityAndContactListTransaction(cityList: List<City>): Boolean {

        return tenantDao.insertCityAndContactsTransaction(cityList)

    }

    override fun getCity(cityId: String): City? {
        return tenantDao.getCity(cityId)
    }

    override fun getCityContact(cityId: String, type: String): CityContact? {
        return tenantDao.getCityContact(cityId, type)

    }

    /**
     * A null city id returns an empty list without querying, and a null result from the DAO also
     * becomes empty.
     */
    override fun getCityContacts(cityId: String?): List<CityContact> {
        return if(cityId == null) emptyList()  else tenantDao.getCityContactList(cityId) ?: emptyList()
    }

    /**
     * Loads all cities and fills each city's contactList through getCityContacts, one DAO query
     * per city; the returned City objects are changed in place. A null list becomes empty.
     */
    override fun getTenantCityList(): List<City> {
        val cityList = tenantDao.getCityList()

        cityList?.forEach { city ->
            city.contactList = getCityContacts(city.cityId)
        }

        return cityList
            ?: emptyList()
    }

    /**
     * Returns the cities without attaching contacts, unlike getTenantCityList.
     */
    override suspend fun getTenantCityListAsync(): List<City> {
        return tenantDao.getCityListAsync() ?: emptyList()
    }

    override fun getCityTariffList(cityId: String): List<Tariff> {
        return tenantDao.getCityTariffList(cityId)
    }

    /**
     * Removes the cities first and then all city contacts, as two separate DAO calls.
     */
    override suspend fun deleteCityList() {
        tenantDao.deleteCityList()
        tenantDao.deleteCityContactList()
    }

    override fun insertBlock(block: ScreenBlock) {
        tenantDao.insertBlock(block)
    }

    override fun getBlock(configId: String): ScreenBlock? {
        return tenantDao.getBlock(configId)
    }

    override fun clearBlockList() {
        tenantDao.clearBlockList()
    }

    override fun insertScreenConfig(config: ScreenConfig): Long {
        return tenantDao.insertScreenConfig(config)
    }

    override fun getScreenConfig(id: Long): ScreenConfig? {
        return tenantDao.getScreenConfig(id)
    }

    override fun clearScreenConfigList() {
        tenantDao.clearScreenConfigList()
    }

    override fun insertScreenCity(city: ScreenCity) {
        tenantDao.insertScreenCity(city)
    }

    override fun getScreenCity(configId: String): ScreenCity? {
        return tenantDao.getScreenCity(configId)
    }

    override fun clearScreenCityList() {
        tenantDao.clearScreenCityList()
    }

    override fun getAppConfiguration(): AppConfig? {
        return tenantDao.getAppConfig()
    }

    override fun upsertNews(news: News) {

        tenantDao.upsertNews(news)
    }

    override fun insertNews(news: News) {
        tenantDao.insertNews(news)
    }

    override fun updateNews(news: News) {
        tenantDao.updateNews(news)
    }

    override fun getNews(newsId: String): News? {
        return tenantDao.getNews(newsId)
    }

    /**
     * A null result from the DAO becomes an empty list.
     */
    override fun getNewsList(): List<News> {
        return tenantDao.getNewsList() ?: emptyList()
    }

    override fun deleteNews(newsId: String) {

        tenantDao.deleteNews(newsId)
    }

    override fun deleteNews(news: News) {
        tenantDao.deleteNews(news)
    }

    override fun deleteNewsList() {
        tenantDao.deleteNewsList()
    }

    override fun deleteProviderBannerList() {
        tenantDao.deleteProviderBannerList()
    }

    override fun insertReferral(referral: Referral) {
        tenantDao.insertReferral(referral)
    }

    override fun updateReferral(referral: Referral) {
        tenantDao.updateReferral(referral)
    }

    override fun getReferral(referralId: String): Referral? {
        return tenantDao.getReferral(referralId)
    }

    override fun getReferralByCity(cityId: String): Referral? {
        return tenantDao.getReferralByCity(cityId)
    }


    override fun getReferralList(): List<Referral> {
        return tenantDao.getReferralList()
    }

    override fun deleteReferral(referralId: String) {
        tenantDao.deleteReferral(referralId)
    }

    override fun deleteReferralList() {
        tenantDao.deleteReferralList()
    }

    override fun insertTariff(tariff: Tariff) {
        tenantDao.insertTariff(tariff)
    }

    override fun updateTariff(tariff: Tariff) {
        tenantDao.updateTariff(tariff)
    }

    override fun getTariff(tariffId: String): Tariff? {
        return tenantDao.getTariff(tariffId)
    }

    override suspend fun getTariffAsync(tariffId: String): Tariff? {
        return tenantDao.getTariffAsync(tariffId)
    }

    override fun getTariffList(): List<Tariff> {
        return tenantDao.getTariffList()
    }

    override suspend fun getTariffListAsync(): List<Tariff> {
        return tenantDao.getTariffListAsync()
    }

    /**
     * Loads the group's tariffs and attaches bonus data and the option list to each one, costing
     * two extra DAO reads per tariff. The entities are changed in place before being returned.
     */
    override fun getTariffListOfGroup(groupId: String): List<Tariff> {
        val tariffList = tenantDao.getTariffListOfGroup(groupId)

        tariffList.forEach{ tariff ->
            tariff.bonusData = getBonusData(tariff.tariffId)
            tariff.optionList = getTariffOptionList(tariff.tariffId)
        }

        return  tariffList
    }

    /**
     * Applies the same enrichment as getTariffListOfGroup to every stored tariff.
     */
    override fun getTariffListFull(): List<Tariff> {
        val tariffList = tenantDao.getTariffList()

        tariffList.forEach { tariff ->
            tariff.bonusData = getBonusData(tariff.tariffId)
            tariff.optionList = getTariffOptionList(tariff.tariffId)
        }
        return tariffList
    }

    /**
     * Reads all tariffs first, then deletes each entity with its own DAO call rather than with one
     * bulk delete.
     */
    override fun deleteTariffList() {
        val tariffList = tenantDao.getTariffList()
        tariffList.forEach {
            tenantDao.deleteTariff(it)
        }
    }

    /**
     * Suspend version of deleteTariffList, using the DAO's async read and delete.
     */
    override suspend fun deleteTariffListAsync() {
        val tariffList = tenantDao.getTariffListAsync()
        tariffList.forEach {
            tenantDao.deleteTariffAsync(it)
        }
    }

    override fun insertBonusData(bonusData: BonusData) {
        tenantDao.insertBonusData(bonusData)
    }

    override fun updateBonusData(bonusData: BonusData) {
       tenantDao.updateBonusData(bonusData)
    }

    override fun getBonusData(tariffId: String): BonusData? {
        return tenantDao.getBonusData(tariffId)
    }

    override fun deleteBonusData(bonusData: BonusData) {
        tenantDao.deleteBonusData(bonusData)
    }

    override fun deleteBonusDataList() {
        tenantDao.deleteBonusDataList()
    }

    override fun insertTariffOption(option: TariffOption) {
        tenantDao.insertTariffOption(option)
    }

    /**
     * Writes only the selected count for the option with option.id; the option's other fields are
     * not stored.
     */
    override fun setTariffOptionSelectedCount(option: TariffOption) {
        tenantDao.setTariffOptionSelectedCount(option.id, option.selectedCount)
    }

    override fun getTariffOption(optionId: String): TariffOption? {
       return tenantDao.getTariffOption(optionId)
    }

    override fun getTariffOptionList(tariffId: String): List<TariffOption> {
        return tenantDao.getTariffOptionList(tariffId) ?: emptyList()
    }

    /**
     * getCarsRequest reads this same DAO list directly when it builds additional_options.
     */
    override fun getSelectedTariffOptionList(tariffId: String): List<TariffOption> {
        return tenantDao.getSelectedTariffOptionList(tariffId) ?: emptyList()
    }

    override fun getTariffOptionList(): List<TariffOption> {
        return tenantDao.getTariffOptionList() ?: emptyList()
    }

    /**
     * Reads every stored option and deletes each one separately; a null list means there is
     * nothing to delete.
     */
    override fun deleteTariffOptions() {
        val optionList = tenantDao.getTariffOptionList() ?: emptyList()

        optionList.forEach {
            tenantDao.deleteOption(it)
        }
    }

    override fun insertTariffGroup(tariffGroup: TariffGroup) {
        tenantDao.insertTariffGroup(tariffGroup)
    }

    override fun updateTariffGroup(tariffGroup: TariffGroup) {
        tenantDao.insertTariffGroup(tariffGroup)
    }

    override fun upsertTariffGroup(tariffGroup: TariffGroup) {
        tenantDao.upsertTariffGroup(tariffGroup)
    }

    override fun insertTariffGroupList(groupList: List<TariffGroup>) {
        tenantDao.insertTariffGroupList(groupList)
    }

    override fun getTariffGroup(groupId: Long): TariffGroup? {
        return tenantDao.getTariffGroup(groupId)
    }

    override fun getTariffGroup(groupId: String): TariffGroup? {
        return tenantDao.getTariffGroup(groupId)
    }

    override fun getTariffGroupList(): List<TariffGroup> {
        return tenantDao.getTariffGroupList()
    }

    override fun deleteTariffGroup(tariffGroup: TariffGroup) {
        tenantDao.deleteTariffGroup(tariffGroup)
    }

    override fun deleteTariffGroup(groupId: Long) {
        tenantDao.deleteTariffGroup(groupId)
    }

    override fun deleteTariffGroup(groupId: String) {
        tenantDao.deleteTariffGroup(groupId)
    }

    override fun deleteTariffGroupList() {
        tenantDao.deleteTariffGroupList()
    }

    override fun insertCarModel(carModel: CarModel) {
        tenantDao.insertCarModel(carModel)
    }

    /**
     * modelId is unwrapped with !!, so the model must have an id. The checked flag is stored for
     * this tariff and model.
     */
    override fun setCarModelSelectedState(tariffId: String, carModel: CarModel) {
        tenantDao.setCarModelSelectedState(tariffId, carModel.modelId!!, carModel.checked)
    }

    /**
     * A null result from the DAO becomes an empty list.
     */
    override fun getCheckedCarModelList(tariffId: String): List<CarModel> {
        return tenantDao.getCheckedModelList(tariffId) ?: emptyList()
    }

    override fun getCarModel(modelId: String): CarModel? {
        return tenantDao.getCarModel(modelId)
    }

    override fun getCarList(tariffId: String): List<CarModel> {
        return tenantDao.getModelList(tariffId) ?: emptyList()
    }

    override fun resetCheckedCarModelList(tariffId: String) {
        tenantDao.resetCheckedCarModelList(tariffId)
    }

    override fun resetAllCheckedCarModelList() {
        tenantDao.resetAllCheckedCarModelList()
    }

    override suspend fun deleteCarModels() {
        tenantDao.deleteModelList()
    }

}
