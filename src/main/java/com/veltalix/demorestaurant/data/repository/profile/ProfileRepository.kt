/*
 * Declares the profile contract. It covers reading, inserting and resetting the Profile, per-field
 * setters keyed by the Long profile id, the country list, stored payment types, and server calls
 * for balances, cards, account deletion and organization data. Network calls come either with a
 * RequestCallbackListener or as suspend functions returning RequestResult. handleBalanceResult
 * takes the ClientBalancesResponse that getClientBalance wraps, along with the same profile and
 * UpdateExternalData, and returns a list of PaymentType.
 */
package com.veltalix.demorestaurant.data.repository.profile

import com.veltalix.demorestaurant.data.model.Country
import com.veltalix.demorestaurant.data.model.PaymentType
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.tenant.UpdateExternalData
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.RequestResult
import com.veltalix.demorestaurant.data.network.response.ClientBalancesResponse
import com.veltalix.demorestaurant.data.network.response.ClientProfileResponse
import com.veltalix.demorestaurant.data.network.response.profile.UpdateProfileResponse
import com.veltalix.demorestaurant.data.network.response.profile.delete_profile.DeleteProfileResponse
import com.veltalix.demorestaurant.data.repository.BaseRepository

interface ProfileRepository : BaseRepository {

    /**
     * The blocking read returns a non-null Profile while the suspend form can return null, so code
     * moving between them must add a null check.
     */
    fun getProfile(): Profile

    suspend fun getProfileAsync(): Profile?

    suspend fun resetProfile(isNew: Boolean): Profile

    /**
     * The result is nullable, so callers must handle the case where no Profile comes back.
     */
    fun handlePaymentResponse(profile: Profile): Profile?

    fun createCardRequest(profile: Profile, listener: RequestCallbackListener)

    /**
     * Both the list and each element are nullable, so callers handle a null list as well as null
     * entries.
     */
    fun getCountryList(): List<Country?>?

    fun getCountryListByCode(code: String): List<Country?>?

    fun saveCountryList()

    /**
     * Returns one nullable Country for a code, where getCountryListByCode returns a list for the
     * same kind of code.
     */
    fun getCountryByCode(code: String): Country?

    fun countryListIsSaved(): Boolean

    /**
     * insertProfile returns a Long and updateProfile an Int; the update also has a suspend twin.
     */
    fun insertProfile(profile: Profile): Long

    fun updateProfile(profile: Profile): Int
    suspend fun updateProfileAsync(profile: Profile): Int

    suspend fun pingRequest(profile: Profile)

    /**
     * The field setters take the Long profile id rather than a Profile.
     */
    fun setProfileCityId(profileId: Long, cityId: String)

    /**
     * Sets city id and currency in one call, where setProfileCityId sets only the id.
     */
    fun setProfileCityData(profileId: Long, cityId: String, currency: String)

    fun setProfileInaccuracy(profileId: Long, inaccuracy: Long)

    fun setProfileTheme(profileId: Long, theme: Int)

    fun setBonusValue(profileId: Long, value: String)

    fun setProfilePhone(profileId: Long, phone: String)

    fun setProfilePhoneMask(profileId: Long, phoneMask: String)

    /**
     * phoneMask, country and countryCode are adjacent Strings, so a positional swap still
     * compiles.
     */
    fun setProfilePhoneAndCountryData(
        profileId: Long,
        phoneMask: String,
        country: String,
        countryCode: String
    )

    /**
     * paymentType, pan and company are adjacent Strings, with the same risk of a silent swap.
     */
    fun setProfilePayment(profileId: Long, paymentType: String, pan: String, company: String)

    fun getCardList(profile: Profile, listener: RequestCallbackListener)

    fun deletePaymentList()

    fun getPaymentList(): List<PaymentType>

    fun deletePaymentCardList()

    /**
     * The only suspend payment write, returning a Long. addPaymentType instead takes the fields
     * separately, and only id is non-null.
     */
    suspend fun insertPaymentType(payment: PaymentType): Long

    /**
     * Payments are looked up either by type or by id, and both lookups return a nullable result.
     */
    fun getPaymentByType(paymentType: String): PaymentType?

    fun getPayment(paymentId: String): PaymentType?

    fun addPaymentType(
        id: String,
        type: String?,
        company: String?,
        value: String?,
        currency: String?
    )

    suspend fun getClientBalance(
        profile: Profile,
        updateExternalData: UpdateExternalData?
    ): RequestResult<ClientBalancesResponse>

    suspend fun handleBalanceResult(
        profile: Profile,
        updateExternalData: UpdateExternalData?,
        response: ClientBalancesResponse
    ): List<PaymentType>

    fun deletePayment(paymentId: String)

    /**
     * A suspend network call returning RequestResult, distinct from deleteProfile, which takes the
     * same Profile and returns a plain Int.
     */
    suspend fun deleteAccount(profile: Profile): RequestResult<DeleteProfileResponse>

    fun deleteCard(profile: Profile, pan: String, listener: RequestCallbackListener)

    fun checkCardBinding(profile: Profile, orderId: String, listener: RequestCallbackListener)

    /**
     * Both methods return a Profile rather than Unit, so callers should take the returned value.
     */
    fun selectProfilePayment(profile: Profile, payment: PaymentType): Profile

    fun setupPayment(profile: Profile): Profile

    suspend fun getProfileRequest(profile: Profile): RequestResult<ClientProfileResponse>

    /**
     * address, inn and name may each be null.
     */
    suspend fun updateProfileOrganizationRequest(
        profile: Profile,
        address: String?,
        inn: String?,
        name: String?,
    ): RequestResult<UpdateProfileResponse>

    fun deleteProfile(profile: Profile): Int
}
