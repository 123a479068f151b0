/*
 * Declares the tenant data contract. Remote calls take the caller's Profile and answer in one of
 * three styles: a RequestCallbackListener callback, an RxJava Single, or a suspend function
 * returning RequestResult or a plain value. Local calls read and write per-table data for cities,
 * tariffs, tariff groups and options, car models, bonus data, referrals, news and screen
 * configuration. Several requests come in paired forms, so callers pick the style that suits their
 * threading. Lookups by id return nullable types when nothing may match, and list getters return
 * lists.
 */
package com.veltalix.demorestaurant.data.repository.tenant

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
import com.veltalix.demorestaurant.data.network.response.ClientHistoryAddressesResponse
import com.veltalix.demorestaurant.data.network.response.ClientOwnAddressResponse
import com.veltalix.demorestaurant.data.network.response.profile.GetRefillPersonalResponse
import com.veltalix.demorestaurant.data.network.response.tenant.CompanyInfoResponse
import com.veltalix.demorestaurant.data.network.response.tenant.GetStoryListResponse
import com.veltalix.demorestaurant.data.network.response.tenant.SettingsResponse
import com.veltalix.demorestaurant.data.network.response.tenant.TenantCityResult
import com.veltalix.demorestaurant.data.network.response.tenant.UpdatePushTokenResponse
import com.veltalix.demorestaurant.data.network.response.tenant.info_pages.AgreementPageResponse
import com.veltalix.demorestaurant.data.network.response.tenant.info_pages.ConfidentialPageResponse
import com.veltalix.demorestaurant.data.repository.BaseRepository

import io.reactivex.Single

/**
 * Extends BaseRepository, so implementations must also provide its members; every method here that
 * takes a Profile takes it as the first parameter.
 */
interface TenantRepository : BaseRepository {

    /**
     * Delivers its outcome wrapped in RequestResult instead of through a listener, so callers
     * inspect the wrapper after the suspend call returns.
     */
    suspend fun getTenantCity(profile: Profile): RequestResult<TenantCityResult>

    fun getClientProfile(
        profile: Profile,
        listener: RequestCallbackListener
    )

    /**
     * Overloaded with the listener form below: this one hands back a Single, while the other
     * reports through RequestCallbackListener and returns nothing.
     */
    fun getClientHistoryAddress(
        profile: Profile
    ): Single<ClientHistoryAddressesResponse>

    fun getClientHistoryAddress(
        profile: Profile,
        listener: RequestCallbackListener
    )

    /**
     * Same pairing as getClientHistoryAddress: a Single form here and a listener form next.
     */
    fun getClientOwnAddresses(
        profile: Profile
    ): Single<ClientOwnAddressResponse>

    fun getClientOwnAddresses(
        profile: Profile,
        listener: RequestCallbackListener
    )

    /**
     * Needs the addressId of an existing entry, unlike createClientOwnAddress, which takes only
     * the Address.
     */
    fun updateClientAddressRequest(
        profile: Profile,
        address: Address,
        addressId: String,
        listener: RequestCallbackListener
    )

    fun createClientOwnAddress(
        profile: Profile,
        address: Address,
        listener: RequestCallbackListener
    )

    fun deleteClientOwnAddress(
        profile: Profile,
        addressId: String,
        listener: RequestCallbackListener
    )

    /**
     * Remote counterpart of the no-argument getTariffList, which returns a local List<Tariff>
     * directly.
     */
    fun getTariffList(
        profile: Profile,
        listener: RequestCallbackListener
    )

    /**
     * Returns RequestResult<SettingsResponse> from a suspend call, with no listener.
     */
    suspend fun getSettingsRequest(
        profile: Profile
    ): RequestResult<SettingsResponse>

    /**
     * Overloaded with the no-argument getTariffGroupList: this one is the Profile-and-listener
     * request, the other returns a List<TariffGroup>.
     */
    fun getTariffGroupList(
        profile: Profile,
        listener: RequestCallbackListener
    )

    /**
     * Each of the three info-page methods returns its own Single response type from the same
     * single Profile argument.
     */
    fun getAgreementPage(
        profile: Profile
    ): Single<AgreementPageResponse>

    fun getConfidentialPage(
        profile: Profile
    ): Single<ConfidentialPageResponse>

    fun getInfoPage(
        profile: Profile
    ): Single<CompanyInfoResponse>

    suspend fun getStoryListRequest(
        profile: Profile
    ): RequestResult<GetStoryListResponse>

    fun activateReferralCodeRequest(
        profile: Profile,
        promo: String,
        listener: RequestCallbackListener
    )

    fun activateBonusRequest(
        profile: Profile,
        promo: String,
        listener: RequestCallbackListener
    )

    fun activateReferralSystemRequest(
        profile: Profile,
        referralId: String,
        listener: RequestCallbackListener
    )

    fun getReferralSystemList(
        profile: Profile,
        listener: RequestCallbackListener
    )

    fun getDownloadLinks(
        profile: Profile,
        listener: RequestCallbackListener
    )

    /**
     * Every identifying value, the city, device, push service, token and uuid, is passed as a
     * String.
     */
    suspend fun updatePushTokenRequest(
        profile: Profile,
        cityId: String,
        deviceName: String,
        servicePush: String,
        token: String,
        uuid: String
    ): RequestResult<UpdatePushTokenResponse>

    /**
     * Has the same parameter list as getCarsRequest; exceptCarModels lists the models to leave out
     * for the given tariff and payment type.
     */
    fun getMapObjectsRequest(
        profile: Profile,
        latLng: LatLng,
        exceptCarModels: List<CarModel>,
        tariff: Tariff,
        paymentType: String,
        listener: RequestCallbackListener
    )

    fun getAccessibleCarListRequest(
        profile: Profile,
        tariffId: String,
        listener: RequestCallbackListener
    )

    fun getCarsRequest(
        profile: Profile,
        latLng: LatLng,
        exceptCarModels: List<CarModel>,
        tariff: Tariff,
        paymentType: String,
        listener: RequestCallbackListener
    )

    /**
     * Suspends and returns one non-null Tariff for tariffId rather than a list, so a missing
     * tariff cannot be reported through the return value.
     */
    suspend fun getTariffListRequest(
        profile: Profile,
        tariffId: String
    ): Tariff

    /**
     * The page is passed as a String and type may be null; the async variant below takes the same
     * arguments.
     */
    fun requestNewsList(
        profile: Profile,
        page: String,
        type: String?,
        listener: RequestCallbackListener
    )

    /**
     * The returned list is nullable, so callers must handle null as well as an empty list.
     */
    suspend fun requestNewsListAsync(
        profile: Profile,
        page: String,
        type: String?
    ): List<News>?

    fun requestNews(
        profile: Profile,
        newsId: String,
        listener: RequestCallbackListener
    )

    fun insertNews(news: News)

    fun deleteNews(news: News)

    fun deleteNewsList()

    fun getTariffGroupList(): List<TariffGroup>

    suspend fun getTariffListAsync(): List<Tariff>

    suspend fun deleteTariffListAsync()

    /**
     * Nullable result: null when no tariff matches tariffId.
     */
    suspend fun getTariffAsync(tariffId: String): Tariff?

    suspend fun getTenantCityListAsync(): List<City>

    //Referral table
    fun updateReferral(referral: Referral)

    /**
     * Plain insert; upsertTariffGroup further down covers a group that may already exist.
     */
    fun insertTariffGroup(tariffGroup: TariffGroup)

    fun getReferralByCity(cityId: String): Referral?

    fun getReferral(referralId: String): Referral?

    fun getReferralList(): List<Referral>

    fun insertReferral(referral: Referral)

    fun deleteReferralList()

    fun deleteReferral(referralId: String)

    //TariffGroup table
    fun updateTariffGroup(tariffGroup: TariffGroup)

    /**
     * Groups can be looked up and deleted by either a String or a Long id; the overloads differ
     * only in id type.
     */
    fun getTariffGroup(groupId: String): TariffGroup?
    fun getTariffGroup(groupId: Long): TariffGroup?
    fun upsertTariffGroup(tariffGroup: TariffGroup)

    fun deleteTariffGroup(tariffGroup: TariffGroup)

    fun deleteTariffGroup(groupId: String)

    fun deleteTariffGroup(groupId: Long)

    fun deleteTariffGroupList()

    fun insertTariffGroupList(groupList: List<TariffGroup>)

    fun getTariffList(): List<Tariff>

    //Tariff table
    fun getTariff(tariffId: String): Tariff?

    fun getTariffListFull(): List<Tariff>

    /**
     * Filters tariffs by a String group id, whereas getTariffGroup also accepts a Long.
     */
    fun getTariffListOfGroup(groupId: String): List<Tariff>

    fun insertTariff(tariff: Tariff)

    fun updateTariff(tariff: Tariff)

    //TariffOption table
    fun deleteTariffOptions()

    fun getTariffOptionList(): List<TariffOption>

    fun getTariffOptionList(tariffId: String): List<TariffOption>

    fun getTariffOption(optionId: String): TariffOption?

    fun insertTariffOption(option: TariffOption)

    /**
     * Takes the whole TariffOption, so the count to store travels inside the object.
     */
    fun setTariffOptionSelectedCount(option: TariffOption)

    //CarModel table
    fun resetCheckedCarModelList(tariffId: String)

    /**
     * Clears checked car models for all tariffs, while resetCheckedCarModelList limits this to one
     * tariffId.
     */
    fun resetAllCheckedCarModelList()

    fun getCheckedCarModelList(tariffId: String): List<CarModel>

    fun getCarList(tariffId: String): List<CarModel>

    fun getCarModel(modelId: String): CarModel?

    fun insertCarModel(carModel: CarModel)

    /**
     * Selection is scoped by tariffId, so the same CarModel can carry a different state under each
     * tariff.
     */
    fun setCarModelSelectedState(tariffId: String, carModel: CarModel)

    //BonusData table
    fun getBonusData(tariffId: String): BonusData?

    fun insertBonusData(bonusData: BonusData)

    fun updateBonusData(bonusData: BonusData)

    fun deleteBonusData(bonusData: BonusData)

    fun deleteBonusDataList()

    /**
     * Needs the orderId of the order concerned besides the Profile; the reply comes through the
     * listener.
     */
    fun getCallbackToWorker(
        profile: Profile,
        orderId: String,
        listener: RequestCallbackListener
    )

    //City table
    fun getCityTariffList(cityId: String): List<Tariff>

    fun getCity(cityId: String): City?

    fun getTenantCityList(): List<City>

    /**
     * Both city save methods suspend and return a Boolean that reports the outcome to the caller.
     */
    suspend fun saveCityList(cityList: List<City>): Boolean

    suspend fun saveCityAndContactListTransaction(cityList: List<City>): Boolean

    suspend fun deleteCityList()

    //CityContact table
    fun saveCityContactList(contactList: List<CityContact>)

    /**
     * Accepts a null cityId, unlike getCityContact, which requires both a cityId and a contact
     * type.
     */
    fun getCityContacts(cityId: String?): List<CityContact>

    fun getCityContact(cityId: String, type: String): CityContact?

    suspend fun deleteCarModels()

    //Tenant config table
    fun deleteProviderBannerList()

    /**
     * Returns a Long, the same type that getScreenConfig takes as its id.
     */
    fun insertScreenConfig(config: ScreenConfig): Long

    fun getAppConfiguration(): AppConfig?

    fun clearScreenConfigList()

    fun getScreenConfig(id: Long): ScreenConfig?

    fun getBlock(configId: String): ScreenBlock?

    fun insertBlock(block: ScreenBlock)

    fun clearBlockList()

    /**
     * ScreenCity, like ScreenBlock, is looked up by a String configId, while ScreenConfig uses a
     * Long id.
     */
    fun insertScreenCity(city: ScreenCity)

    fun clearScreenCityList()

    fun getScreenCity(configId: String): ScreenCity?

    fun upsertNews(news: News)

    /**
     * News can be removed either by id here or by passing the News object to deleteNews(news).
     */
    fun deleteNews(newsId: String)

    fun getNews(newsId: String): News?

    fun getNewsList(): List<News>?

    fun updateNews(news: News)

    fun deleteTariffList()

    fun getSelectedTariffOptionList(tariffId: String): List<TariffOption>

    /**
     * The sum is passed as a String, and the response arrives wrapped in RequestResult.
     */
    suspend fun getRefillPersonalLink(profile: Profile, sum: String): RequestResult<GetRefillPersonalResponse>
}
