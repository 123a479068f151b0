/*
 * Keeps the client's profile, country list and payment methods in the local database through
 * ProfileDao, and talks to the client API for balance, profile, card and account requests. Most
 * reads and writes pass straight to the DAO. The real logic is in balance handling. A fresh
 * balance response replaces every stored payment method. Then handlePaymentResponse and
 * setupPayment walk the profile's chosen payment down a fallback chain until it points at a stored
 * method. Every network request first fills a TreeMap with its parameters and hands it, with the
 * profile, to getHeaders; suspend requests go through safeApiCall on the IO dispatcher and return
 * a RequestResult, while card requests use Rx chains that report to a RequestCallbackListener on
 * the main thread.
 */
package com.veltalix.demorestaurant.data.repository.profile

import android.content.Context

import com.google.gson.Gson
import com.veltalix.demorestaurant.AppParams
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.PreferencesHelper
import com.veltalix.demorestaurant.data.model.Country
import com.veltalix.demorestaurant.data.model.PaymentType
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.tenant.UpdateExternalData
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.RequestResult
import com.veltalix.demorestaurant.data.network.interfaces.ClientApi
import com.veltalix.demorestaurant.data.network.response.ClientBalancesResponse
import com.veltalix.demorestaurant.data.network.response.ClientProfileResponse
import com.veltalix.demorestaurant.data.network.response.profile.UpdateProfileResponse
import com.veltalix.demorestaurant.data.network.response.profile.delete_profile.DeleteProfileResponse
import com.veltalix.demorestaurant.data.repository.BaseRepositoryImpl
import com.veltalix.demorestaurant.data.storage.dao.ProfileDao
import com.veltalix.demorestaurant.data.storage.mappers.ClientProfileToProfileMapper
import com.veltalix.demorestaurant.util.OpenFile
import com.veltalix.demorestaurant.util.UriUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Date
import java.util.TreeMap

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

/**
 * context is used both to read the phone codes file and to build request headers; gson turns each
 * country entry into a Country.
 */
class ProfileRepositoryImpl(
    val context: Context,
    val clientApi: ClientApi,
    private val profileDao: ProfileDao,
    private val preferencesHelper: PreferencesHelper,
    private val clientProfileToProfileMapper: ClientProfileToProfileMapper,
    private val gson: Gson
) : BaseRepositoryImpl(), ProfileRepository {

    /**
     * Scope for the work launched by saveCountryList, resetProfile, getClientBalance and
     * addPaymentType: these coroutines share one Job and run on the IO pool, off the caller's
     * thread.
     */
    override val coroutineContext: CoroutineContext = Job() + Dispatchers.IO


    /* - - - - - Profile interactions - - - - - */

    override fun getProfile() = profileDao.getProfile()

    override suspend fun getProfileAsync() = profileDao.getProfileAsync()

    override fun getCountryByCode(code: String) = profileDao.getCountryByCode(code)

    override fun getCountryList() = profileDao.getCountryList()

    override fun getCountryListByCode(code: String): List<Country> {
        // A null result from the DAO becomes an empty list, so callers can iterate without a null
        // check.
        return profileDao.getCountryListByCode(code) ?: listOf()
    }

    /**
     * Returns at once; the file read and inserts happen later on the repository's IO scope, so a
     * countryListIsSaved call made right after may not yet see the new rows.
     */
    override fun saveCountryList() {

        launch {

            // Reads phonecodes.json through OpenFile and parses its text as a JSON array; a
            // malformed file throws inside the launched coroutine, not to the caller.
            val cityListScreenListCountriesPhonecodes = JSONArray(OpenFile(context, "phonecodes.json").json)

            val countries = cityListScreenListCountriesPhonecodes.run {
                (0 until this.length()).map {
                    // Each element is read back as a string, re-parsed into a JSONObject and
                    // converted by Gson into a Country.
                    gson.fromJson<Country>(JSONObject(this.getString(it)).toString(), Country::class.java)
                }
            }

            // Rows are inserted one at a time; how duplicates are resolved depends on
            // insertCountry.
            countries.forEach { profileDao.insertCountry(it) }
        }
    }

    override fun countryListIsSaved() = profileDao.hasCountry()

    override fun insertProfile(profile: Profile) = profileDao.insertProfile(profile)

    override suspend fun updateProfileAsync(profile: Profile) = profileDao.updateProfileAsync(profile)

    override fun updateProfile(profile: Profile) = profileDao.updateProfile(profile)

    /**
     * Bridges the launched IO work back to the suspended caller: the caller stays suspended until
     * cont.resume runs after the insert, and it receives the profile as reloaded from the DAO, not
     * the edited object.
     */
    override suspend fun resetProfile(isNew: Boolean): Profile = suspendCoroutine { cont ->
        launch(Dispatchers.IO) {
            // isNew starts from a default Profile; otherwise the stored profile is loaded and
            // wiped in place, and fields not listed below, such as id, keep their stored values.
            val profile = if (isNew) Profile() else getProfile()

            profile.apply {
                clientId = ""
                name = ""
                surname = ""
                patronymic = ""
                passport = ""
                birth = ""
                photo = ""
                email = ""
                phone = ""
                phoneMask = ""
                country = ""
                // Identity, contact and balance fields are cleared, while country code, bonus
                // value, city id and client type get fixed defaults instead of empty strings.
                countryCode = "RU"
                balanceValue = ""
                balanceCurrency = ""
                bonusValue = "0.00"
                cityId = "0"
                clientType = "base"
                corpId = ""
                corpInn = ""
                corpName = ""
                corpAddress = ""

                // Prefers map 1 and theme AppTheme1 when the app allows them, otherwise the first
                // allowed entry; MAPS and THEMES must not be empty or indexing [0] throws.
                map = if (AppParams.MAPS.contains(1)) 1 else AppParams.MAPS[0]
                themeId = if (AppParams.THEMES.contains(R.style.AppTheme1)) R.style.AppTheme1 else AppParams.THEMES[0]
                calendar = 0
                paymentType = "CASH"
                authorized = false
                colorID = 0x7F15000C
                paymentBonus = 0
                bonusUdsState = 0
            }

            // insertProfile runs before getProfile so the resumed value reflects the reset row.
            insertProfile(profile)

            cont.resume(getProfile())
        }
    }

    override fun deleteProfile(profile: Profile) = profileDao.deleteProfile(profile)

    override fun setProfileCityId(profileId: Long, cityId: String) = profileDao.setProfileCityId(profileId, cityId)

    override fun setProfileCityData(profileId: Long, cityId: String, currency: String) = profileDao.setProfileCityData(profileId, cityId, currency)

    override fun setProfileInaccuracy(profileId: Long, inaccuracy: Long) = profileDao.setProfileInaccuracy(profileId, inaccuracy)

    override fun setProfilePayment(profileId: Long, paymentType: String, pan: String, company: String) = profileDao.setProfilePayment(profileId, paymentType, pan, company)

    override fun setProfilePhone(profileId: Long, phone: String) = profileDao.setProfilePhone(profileId, phone)

    override fun setProfilePhoneMask(profileId: Long, phoneMask: String) = profileDao.setProfilePhoneMask(profileId, phoneMask)

    override fun setProfilePhoneAndCountryData(profileId: Long, phoneMask: String, country: String, countryCode: String) = profileDao.setProfilePhoneAndCountryData(profileId, phoneMask, country, countryCode)

    override fun setProfileTheme(profileId: Long, theme: Int) = profileDao.setProfileTheme(profileId, theme)

    override fun setBonusValue(profileId: Long, value: String) = profileDao.setBonusValue(profileId, value)


    /* - - - - - Payment interactions - - - - - */

    override fun getPayment(paymentId: String) = profileDao.getPayment(paymentId)

    override fun getPaymentByType(paymentType: String) = profileDao.getPaymentByType(paymentType)

    override fun getPaymentList(): List<PaymentType> {
        val paymentTypeRes = profileDao.getPaymentList()

        // Sorted ascending by sort, so index 0 is what setupPayment picks as the default payment.
        return paymentTypeRes.sortedBy { it.sort }
    }

    override fun deletePayment(paymentId: String) = profileDao.deletePaymentCard(paymentId)

    override fun deletePaymentList() = profileDao.deletePaymentList()

    override fun deletePaymentCardList() = profileDao.deletePaymentCardList()


    /* - - - - - Account & Card interactions - - - - - */

    override suspend fun handleBalanceResult(profile: Profile, updateExternalData: UpdateExternalData?, response: ClientBalancesResponse): List<PaymentType> {

        val paymentTypeList: ArrayList<PaymentType> = arrayListOf()

        // With no result, the stored payments and the profile stay untouched and an empty list
        // comes back.
        if (response.result == null) return paymentTypeList.sortedBy { it.sort }

        // Every stored payment method is removed first, so the list rebuilt below fully replaces
        // the previous one.
        deletePaymentList()// Deleting payment

        profile.apply {
            balanceCurrency = response.result?.currency?.code ?: ""
            balanceValue = response.result?.personalBalance?.value ?: "0"
            // The credit limit is stored negated as text: a creditLimit of "500" becomes "-500",
            // and a missing one becomes "-0".
            creditLimit = "-" + (response.result?.personalBalance?.creditLimit ?: "0")
            // Requires clientBalancesBonusSystem in the result; the !! operators throw if it is
            // null.
            bonusId = response.result!!.clientBalancesBonusSystem!!.id
            bonusUdsState = response.result!!.clientBalancesBonusSystem!!.active
            // A null or empty bonus value falls back to "0.00".
            bonusValue = if (response.result?.personalBonus?.value.isNullOrEmpty()) "0.00" else response.result?.personalBonus?.value ?: "0.00"
        }

        updateProfileAsync(profile)

        // Payments are built in a fixed order: cash, each company balance, the optional card
        // terminal, then each card. Every one is both added to the returned list and inserted into
        // the DAO.
        val cash = PaymentType("CASH", "CASH")

        paymentTypeList.add(cash)
        profileDao.insertPayment(cash)

        // Each company balance becomes a CORP_BALANCE entry keyed by companyId, with a missing
        // value or name stored as "0" or "".
        response.result!!.companyBalance.forEach { companyBalance ->

            val corpBalance = PaymentType(companyBalance.companyId, "CORP_BALANCE", companyBalance?.value ?: "0", companyBalance?.companyName ?: "")

            paymentTypeList.add(corpBalance)
            profileDao.insertPayment(corpBalance)
        }

        // The card terminal option only appears when the DISPLAY_CARD_TERMINAL preference is
        // enabled.
        if (preferencesHelper.isPrefEnabled("DISPLAY_CARD_TERMINAL")) {

            val cardTerminal = PaymentType("CARD_TERMINAL", "CARD_TERMINAL")

            paymentTypeList.add(cardTerminal)
            profileDao.insertPayment(cardTerminal)
        }

        // Each card string serves as the payment id of a CARD entry, which is what
        // handlePaymentResponse later looks up through profile.pan.
        response.result!!.cards.forEach { cardValue ->

            val card = PaymentType(cardValue, "CARD")

            paymentTypeList.add(card)
            profileDao.insertPayment(card)
        }

        // A profile still waiting for its first card binding, outside an external-data update,
        // gets a fresh default from the rebuilt list; any other case validates the current choice.
        if (updateExternalData == null && profile.paymentType == "TEMP_CARD_BINDING_ON_CREATION") {
            updateProfile(setupPayment(profile))
        }
        else {
            // handlePaymentResponse edits the profile it is given and returns it; its payment
            // fields are copied back before the whole profile is saved.
            val editedProfile = handlePaymentResponse(profile)

            profile.pan = editedProfile.pan
            profile.company = editedProfile.company
            profile.clientType = editedProfile.clientType
            profile.paymentType = editedProfile.paymentType

            updateProfile(profile)
        }

        // Sorted by sort just like getPaymentList, so the caller sees the same order as the stored
        // list.
        return paymentTypeList.sortedBy { it.sort }
    }

    override suspend fun getClientBalance(profile: Profile, updateExternalData: UpdateExternalData?): RequestResult<ClientBalancesResponse> {
        // One timestamp string is shared by the header map and the current_time value, so both
        // describe the same moment.
        val timestamp = Date().time.toString()

        var updateExternalDataJson: String? = null

        val paramsMap = TreeMap<String, String>()

        // async waits for its child launch, so await returns only after paramsMap and
        // updateExternalDataJson are filled, and the API call below sees them set.
        async {
            launch(Dispatchers.IO) {
                paramsMap["city_id"] = profile.cityId

                paramsMap["current_time"] = timestamp

                paramsMap["phone"] = profile.phone

                // Without external data, update_external_data is left out of the map and isUpdate
                // is sent as null.
                if (updateExternalData != null) {

                    val updateExternalDataObject = JSONObject()
                    updateExternalDataObject.put("address_id", updateExternalData.addressId)
                    updateExternalDataObject.put("position_id", updateExternalData.positionId)
                    updateExternalDataObject.put("provider_id", updateExternalData.providerId)
                    updateExternalDataJson = updateExternalDataObject.toString()

                    // The object with address_id, position_id and provider_id is serialized, then
                    // URL-encoded as UTF-8; that encoded text goes both into the map and into
                    // isUpdate.
                    updateExternalDataJson = URLEncoder.encode(updateExternalDataJson, "UTF-8")

                    paramsMap["update_external_data"] = updateExternalDataJson ?: ""
                }
            }
        }.await()

        return safeApiCall(Dispatchers.IO) {
            clientApi.getClientBalance(
                headers = getHeaders(context, profile, paramsMap),
                cityId = profile.cityId,
                currentTime = timestamp,
                phone = profile.phone,
                isUpdate = updateExternalDataJson
            )
        }
    }

    /**
     * Switches the profile to the chosen payment. pan is set only for CARD and company only for
     * CORP_BALANCE, and the other is cleared. The three fields are saved through setProfilePayment
     * by profile id before the same object is returned.
     */
    override fun selectProfilePayment(profile: Profile, payment: PaymentType): Profile {
        profile.apply {
            paymentType = payment.paymentType
            pan = if (paymentType == "CARD") payment.paymentId else ""
            company = if (paymentType == "CORP_BALANCE") payment.paymentId else ""
        }

        setProfilePayment(profile.id, profile.paymentType, profile.pan, profile.company)

        return profile
    }

    /**
     * Chooses a default payment from the stored list: the entry with the lowest sort wins, and for
     * CARD or CORP_BALANCE its id is copied to pan or company; other fields keep their values.
     */
    override fun setupPayment(profile: Profile): Profile {
        val paymentTypeList = getPaymentList()

        // With no stored payments, the profile is marked TEMP_CARD_BINDING_ON_CREATION, which
        // handleBalanceResult checks on the next balance response.
        if (paymentTypeList.isNotEmpty()) {

            profile.paymentType = paymentTypeList[0].paymentType

            if (paymentTypeList[0].paymentType == "CARD") profile.pan = paymentTypeList[0].paymentId
            else if (paymentTypeList[0].paymentType == "CORP_BALANCE") profile.company = paymentTypeList[0].paymentId
        }
        else profile.paymentType = "TEMP_CARD_BINDING_ON_CREATION"

        return profile
    }

    /**
     * Checks the profile's payment against stored methods and falls back step by step, clearing
     * the field that failed and recursing with the next type. If lookups keep missing, the chain
     * runs CARD, CORP_BALANCE, PERSONAL_ACCOUNT, INDEFINED. INDEFINED lands in the else branch,
     * where setupPayment picks the first sorted payment and the recursion ends.
     */
    override fun handlePaymentResponse(profile: Profile): Profile {
        // clientType is reset to base on each pass and only becomes company when a stored
        // CORP_BALANCE payment is found.
        profile.clientType = "base"

        when (profile.paymentType) {

            "CARD", "TEMP_ADD_CARD" -> {
                val pay = getPayment(profile.pan)

                if (pay != null) {
                    // A found TEMP_ADD_CARD is promoted to a plain CARD; an existing CARD is left
                    // as is.
                    if (profile.paymentType == "TEMP_ADD_CARD") {
                        profile.pan = pay.paymentId
                        profile.paymentType = "CARD"
                    }
                }
                else {
                    profile.pan = ""
                    profile.paymentType = "CORP_BALANCE"
                    handlePaymentResponse(profile)
                }
            }

            "CORP_BALANCE" -> {
                val pay = getPayment(profile.company)

                if (pay == null) {
                    profile.company = ""
                    profile.paymentType = "PERSONAL_ACCOUNT"
                    handlePaymentResponse(profile)
                }
                else profile.clientType = "company"
            }

            "PERSONAL_ACCOUNT" -> {
                // The personal account is looked up with the profile's phone used as the payment
                // id.
                val pay = getPayment(profile.phone)

                if (pay == null) {
                    profile.paymentType = "INDEFINED"
                    handlePaymentResponse(profile)
                }
            }

            else -> setupPayment(profile)
        }

        return profile
    }


    /* - - - - - Request methods - - - - - */

    override suspend fun pingRequest(profile: Profile) {
        val timestamp = Date().time.toString()

        val paramsMap = TreeMap<String, String>()
        paramsMap["current_time"] = timestamp

        val requestResult = safeApiCall(Dispatchers.IO) {
            clientApi.getPing(
                headers = getHeaders(context, profile, paramsMap),
                currentTime = timestamp
            )
        }

        if (requestResult is RequestResult.Success) {
            // Inaccuracy is device time in milliseconds minus server time in seconds times 1000: a
            // device clock at 10500 ms and a server time of 10 gives 500. A missing time counts as
            // 0, and a failed request leaves the stored value unchanged.
            setProfileInaccuracy(profile.id, Date().time - (requestResult.data.result?.time ?: 0) * 1000)
        }
    }

    override suspend fun getProfileRequest(profile: Profile): RequestResult<ClientProfileResponse> {

        val timestamp = Date().time.toString()

        val paramsMap = TreeMap<String, String>()
        paramsMap["current_time"] = timestamp
        paramsMap["phone"] = profile.phone

        return safeApiCall(Dispatchers.IO) {
            clientApi.getClientProfileAsync(
                headers = getHeaders(context, profile, paramsMap),
                currentTime = timestamp,
                phone = profile.phone,
            )
        }
    }

    override suspend fun updateProfileOrganizationRequest(
        profile: Profile,
        address: String?,
        inn: String?,
        name: String?
    ): RequestResult<UpdateProfileResponse> {

        val paramsMap = TreeMap<String, String>()
        val timestamp = Date().time.toString()

        // Only digits are kept: "+7 (900) 123-45" becomes "790012345", and this value is sent as
        // both the old and the new phone.
        val phone = profile.phone.trim().replace("\\D+".toRegex(), "")

        // client_id is trimmed for the map but sent untrimmed in the call below.
        paramsMap["client_id"] = profile.clientId.trim()

        // Encoded forms go into the header map only, while the raw values are passed to the API
        // call; if encoding throws, the remaining keys of that try block are skipped but the
        // request is still sent.
        try {
            if (address != null) paramsMap["corp_address"] = UriUtils.encode(address)

            if (inn != null) paramsMap["corp_inn"] = UriUtils.encode(inn)

            if (name != null) paramsMap["corp_name"] = UriUtils.encode(name)
        }
        catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        paramsMap["current_time"] = timestamp

        try {
            paramsMap["email"] =  UriUtils.encode(profile.email)
            paramsMap["name"] =  UriUtils.encode(profile.name)
        }
        catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        paramsMap["new_phone"] = phone
        paramsMap["old_phone"] = phone

        try {
            paramsMap["passport_number"] =  UriUtils.encode(profile.passport)
            paramsMap["surname"] =  UriUtils.encode(profile.surname)
        }
        catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        return safeApiCall(Dispatchers.IO) {
            clientApi.updateProfileOrganization(
                headers = getHeaders(context, profile, paramsMap),
                clientId = profile.clientId,
                companyAddress = address,
                companyInn = inn,
                companyName = name,
                currentTime = timestamp,
                email = profile.email,
                name = profile.name,
                oldPhone = phone,
                newPhone = phone,
                passport = profile.passport,
                surname = profile.surname
            )
        }
    }

    /**
     * Subscribes on a new thread and delivers on the main thread. onPreExecute gets the disposable
     * at subscription, onPostExecute runs after success, error or disposal, and a successful
     * response goes through handleResponse.
     */
    override fun checkCardBinding(profile: Profile, orderId: String, listener: RequestCallbackListener) {

        val timestamp = Date().time.toString()

        val paramsMap = TreeMap<String, String>()
        paramsMap["client_id"] = profile.clientId
        paramsMap["current_time"] = timestamp
        paramsMap["order_id"] = orderId
        paramsMap["phone"] = profile.phone

        val disposable = clientApi.checkCardBinding(
            headers = getHeaders(context, profile, paramsMap),
            clientId = profile.clientId,
            currentTime = timestamp,
            orderId = orderId,
            phone = profile.phone
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposable -> listener.onPreExecute(disposable) }
            .doFinally { listener.onPostExecute() }
            .subscribe(
                { response -> this.handleResponse(listener, response) },
                { t -> listener.onError(t) }
            )

        // Kept in compositeDisposable alongside the other Rx requests of this repository.
        compositeDisposable.add(disposable)
    }

    /**
     * Same Rx flow as checkCardBinding, with the map holding only client_id, current_time and
     * phone.
     */
    override fun createCardRequest(profile: Profile, listener: RequestCallbackListener) {
        val timestamp = Date().time.toString()

        val paramsMap = TreeMap<String, String>()
        paramsMap["client_id"] = profile.clientId
        paramsMap["current_time"] = timestamp
        paramsMap["phone"] = profile.phone

        val disposable = clientApi.createPaymentCard(
            headers = getHeaders(context, profile, paramsMap),
            clientId = profile.clientId,
            currentTime = timestamp,
            phone = profile.phone
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposable -> listener.onPreExecute(disposable) }
            .doFinally { listener.onPostExecute() }
            .subscribe(
                { response -> this.handleResponse(listener, response) },
                { t -> listener.onError(t) }
            )

        compositeDisposable.add(disposable)
    }

    /**
     * Same Rx flow again; the response with the card list is passed to the listener through
     * handleResponse.
     */
    override fun getCardList(profile: Profile, listener: RequestCallbackListener) {
        val timestamp = Date().time.toString()

        val paramsMap = TreeMap<String, String>()
        paramsMap["client_id"] = profile.clientId
        paramsMap["current_time"] = timestamp
        paramsMap["phone"] = profile.phone

        val disposable = clientApi.getClientCardList(
            headers = getHeaders(context, profile, paramsMap),
            clientId = profile.clientId,
            currentTime = timestamp,
            phone = profile.phone
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposable -> listener.onPreExecute(disposable) }
            .doFinally { listener.onPostExecute() }
            .subscribe(
                { response -> this.handleResponse(listener, response) },
                { t -> listener.onError(t) }
            )

        compositeDisposable.add(disposable)
    }

    /**
     * Same Rx flow, with pan identifying the card both in the header map and in the request.
     */
    override fun deleteCard(profile: Profile, pan: String, listener: RequestCallbackListener) {
        val timestamp = Date().time.toString()

        val paramsMap = TreeMap<String, String>()
        paramsMap["client_id"] = profile.clientId
        paramsMap["current_time"] = timestamp
        paramsMap["pan"] = pan
        paramsMap["phone"] = profile.phone

        val disposable = clientApi.deleteClientCard(
            headers = getHeaders(context, profile, paramsMap),
            clientId = profile.clientId,
            time = timestamp,
            pan = pan,
            phone = profile.phone
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposable -> listener.onPreExecute(disposable) }
            .doFinally { listener.onPostExecute() }
            .subscribe(
                { response -> this.handleResponse(listener, response) },
                { t -> listener.onError(t) }
            )

        compositeDisposable.add(disposable)
    }

    /**
     * Only client_id and current_time enter the header map, matching the two values sent.
     */
    override suspend fun deleteAccount(profile: Profile): RequestResult<DeleteProfileResponse> {
        val timestamp = Date().time.toString()

        val paramsMap = TreeMap<String, String>()
        paramsMap["client_id"] = profile.clientId
        paramsMap["current_time"] = timestamp

        return safeApiCall(Dispatchers.IO){
            clientApi.getResponseToDeletion(
                headers = getHeaders(context, profile, paramsMap),
                clientId = profile.clientId,
                currentTime = timestamp
            )
        }
    }

    /**
     * Inserts on the IO scope without waiting; a null type, value or company is stored as an empty
     * string.
     */
    override fun addPaymentType(id: String, type: String?, company: String?, value: String?, currency: String?) {
        launch(Dispatchers.IO) {
            profileDao.insertPayment(PaymentType(id, type ?: "", value ?: "", company ?: ""))
        }
    }

    /**
     * Suspending counterpart that inserts the given PaymentType as is.
     */
    override suspend fun insertPaymentType(payment: PaymentType) = profileDao.insertPayment(payment)
}
