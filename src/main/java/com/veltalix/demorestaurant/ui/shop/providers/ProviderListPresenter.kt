/*
 * Loads the specialization and provider lists for the temporary order's tariff and pushes them to
 * a Moxy view. init reads the temp order, profile, tariff and first order address, then on the
 * first page starts both requests. Specialization pages are fetched one after another from the
 * success callback until the meta's last page, with each page appended, upserted and shown again.
 * Provider results are mapped and their addresses stored. Each provider is then paired with its
 * stored address nearest the order's first address before the accumulated list is shown.
 */
package com.veltalix.demorestaurant.ui.shop.providers

import android.content.Context

import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.shop.Provider
import com.veltalix.demorestaurant.data.model.shop.Specialization
import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddress
import com.veltalix.demorestaurant.data.model.tariff.Tariff
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.response.base.BaseMeta
import com.veltalix.demorestaurant.data.network.response.shop.ProviderItem
import com.veltalix.demorestaurant.data.network.response.shop.SpecializationItem
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.shop.ShopRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.data.storage.mappers.shop.ProviderAddressItemToProviderAddress
import com.veltalix.demorestaurant.data.storage.mappers.shop.ProviderItemToProviderMapper
import com.veltalix.demorestaurant.data.storage.mappers.shop.catalog.SpecializationItemToSpecializationMapper
import com.veltalix.demorestaurant.util.CollectionHelper
import com.veltalix.demorestaurant.util.ErrorUtils

import io.reactivex.disposables.Disposable

import kotlin.Pair

import moxy.InjectViewState
import moxy.MvpPresenter

@InjectViewState
class ProviderListPresenter  constructor(
        val context: Context,
        private val profileRepository: ProfileRepository,
        private val shopRepository: ShopRepository,
        private val tenantRepository: TenantRepository,
        private val orderRepository: OrderRepository,
        val specializationItemToSpecializationMapper: SpecializationItemToSpecializationMapper,
        val providerItemToProviderMapper: ProviderItemToProviderMapper,
        val providerAddressItemToProviderAddress: ProviderAddressItemToProviderAddress
) : MvpPresenter<ProviderListView>(){

    lateinit var profile: Profile
    var specializationId: String? = null
    /**
     * Last page number from the latest provider response meta, or 1 when the meta or its lastPage
     * is missing.
     */
    var totalPage = 1
    var providerListPage = 1
    lateinit var currentAddress: Address
    /**
     * True from the provider request's onPreExecute until its onPostExecute.
     */
    var isProviderListLoadingNow : Boolean = false
    /**
     * Next specialization page to request; it also gates init, because it stays 1 only until a
     * response reports more pages.
     */
    var specializationPage = 1
    lateinit var tariff: Tariff
    lateinit var order : Order

    var specializationList : MutableList<Specialization> = mutableListOf()
    /**
     * Accumulates provider and nearest-address pairs across responses; init clears it only while
     * specializationPage is still 1.
     */
    var providerList : MutableList<Pair<Provider?, ProviderAddress?>?> = mutableListOf()

    fun init()
    {   order = orderRepository.getTempOrder()!!
        profile = profileRepository.getProfile()
        val tariffFound = tenantRepository.getTariff(order.tariffId)
        if (tariffFound == null)
            // A tariff id the tenant repository does not know stops init with an exception before
            // any request starts.
            throw IllegalArgumentException("Wrong tariff id")
        tariff = tariffFound
        val addresses = orderRepository.getAddresses(order.id)
        // The first of the order's addresses becomes the reference point for picking each
        // provider's nearest address; an empty list throws here.
        currentAddress = addresses!![0]
        viewState.showTariff(tariff)


        // Example: if the first response reported lastPage 3, specializationPage ends at 3, so a
        // later init call keeps the lists and starts no new requests.
        if (specializationPage == 1)
        {
            providerList.clear()
            specializationList.clear()
            loadSpecializationList()
            getProvidersList(null, null)
        }
    }

    fun updateSpecialization(specialization: Specialization) = shopRepository.updateSpecialization(specialization)

    fun loadSpecializationList()
    {
        // Each call fetches one page; the next page is requested from inside onSuccess, so pages
        // arrive strictly in order.
        shopRepository.getSpecializationList(profileRepository.getProfile(), specializationPage.toString(), object : RequestCallbackListener{
            override fun onPreExecute(disposable : Disposable) {

            }

            override fun onPostExecute() {
            }

            override fun onError(throwable: Throwable) {
                throwable.printStackTrace()
            }

            override fun onSuccess(list: List<Any>, baseMeta: BaseMeta?) {
                val products = specializationItemToSpecializationMapper.responseToCachedList(CollectionHelper.filterByType<SpecializationItem>(list)!!)
                // Concatenation builds a new list, so the list previously handed to the view is
                // not changed in place.
                specializationList = (specializationList + products).toMutableList()
                for (specializationFound in products)
                    shopRepository.upsertSpecialization(specializationFound)
                viewState.showSpecializationList(specializationList)
                // Example: lastPage "3" with specializationPage 1 requests page 2, then page 3,
                // and stops once page equals specializationPage.
                val page = baseMeta?.lastPage?.toInt() ?: 1
                // Keep requesting pages until the last one has been loaded
                if (page > specializationPage)
                {
                    specializationPage++
                    loadSpecializationList()
                }
                // Success is shown after every page, including pages that trigger another request.
                viewState.showScreenState(ScreenState.Success())
            }
        })
    }

    fun getProvidersList(providerId: String?, specializationId: String?)
    {
        // Reads the tariff id of the order loaded in init, so init must have run first.
        shopRepository.getProviderList(profileRepository.getProfile(), providerListPage.toString(), providerId, specializationId, order.tariffId, object : RequestCallbackListener{
            override fun onPreExecute(disposable : Disposable) {
                isProviderListLoadingNow = true
                viewState.showScreenState(ScreenState.Loading)
            }

            override fun onPostExecute() {
                isProviderListLoadingNow = false
            }

            override fun onError(throwable: Throwable) {
                throwable.printStackTrace()
                viewState.showScreenState(ScreenState.Error(context.getString(ErrorUtils.getErrorDescription(throwable))))
            }

            override fun onSuccess(list: List<Any>, baseMeta: BaseMeta?) {
                totalPage = baseMeta?.lastPage?.toInt() ?: 1
                // This local list shadows the field; it collects only this response's pairs, which
                // are appended to the field below.
                val providerList = mutableListOf<Pair<Provider?, ProviderAddress?>?>()
                val providers = providerItemToProviderMapper.responseToCachedList(CollectionHelper.filterByType<ProviderItem>(list)!!)
                providers.forEachIndexed { index, provider ->
                    providerAddressItemToProviderAddress.providerId = provider.providerId
                    // Addresses come from the ProviderItem at the same index as the mapped
                    // provider, so the mapper must keep the items' order and count.
                    val addresses = providerAddressItemToProviderAddress.responseToCachedList(CollectionHelper.filterByType<ProviderItem>(list)!![index].address.filterNotNull())

                    for (address in addresses)
                    {
                        address.providerId= provider.providerId
                        if (address?.disabledAddressMessage.isNullOrEmpty())
                        context.getString(R.string.address_is_not_in_provider_delivery_polygon)
                        shopRepository.upsertProviderAddress(address)
                    }


                    shopRepository.upsertProvider(provider)
                    // Picks, from the stored addresses just upserted, the one nearest the order's
                    // first address; the pair type admits a null address.
                    val address = shopRepository.getNearestProviderAddress(provider.providerId, currentAddress.location)
                    providerList.add(Pair(provider, address))
                }
                this@ProviderListPresenter.providerList.addAll(providerList)

                // The check covers every page loaded so far, so an empty later page still shows
                // the earlier providers.
                if (this@ProviderListPresenter.providerList.isNotEmpty()) {
                    viewState.showProviderList(this@ProviderListPresenter.providerList as List<Pair<Provider, ProviderAddress>>)
                    viewState.showScreenState(ScreenState.Success())
                } else {
                    viewState.showScreenState(ScreenState.Error(context.getString(R.string.list_is_empty)))
                }
            }
        })
    }
}
