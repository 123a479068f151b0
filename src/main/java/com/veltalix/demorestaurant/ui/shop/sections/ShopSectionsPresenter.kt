/*
 * Loads a provider's catalog sections for the shop screen and pushes them to the view. On first
 * attach it reads the temporary order, that order's tariff and the profile from their
 * repositories. If providerId was set, it then requests sections through the shop repository. A
 * successful callback maps the responses, stamps each section with the provider id, stores the
 * list and shows it; errors are only printed.
 */
package com.veltalix.demorestaurant.ui.shop.sections

import android.content.Context
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.shop.Provider
import com.veltalix.demorestaurant.data.model.shop.Section
import com.veltalix.demorestaurant.data.model.tariff.Tariff
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.response.base.BaseMeta
import com.veltalix.demorestaurant.data.network.response.shop.SectionsResultItem
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.shop.ShopRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.storage.mappers.shop.catalog.SectionResponseToSectionMapper
import io.reactivex.disposables.Disposable
import moxy.MvpPresenter

class ShopSectionsPresenter(
    val context: Context,
    private val profileRepository: ProfileRepository,
    private val shopRepository: ShopRepository,
    private val orderRepository: OrderRepository,
    private val tenantRepository: TenantRepository,
    val sectionResponseToSectionMapper: SectionResponseToSectionMapper
) : MvpPresenter<ShopSectionsView>() {

    /**
     * Must be assigned before the first view attaches; if it is still null at that point, no
     * sections are requested.
     */
    var providerId: String? = null
    lateinit var profile: Profile
    lateinit var order: Order
    lateinit var tariff: Tariff
    /**
     * Starts with three Section(true) entries and is replaced by the mapped list after a
     * successful response.
     */
    var sectionList = mutableListOf(Section(true), Section(true), Section(true))

    override fun onFirstViewAttach() {
        // Both !! calls throw if there is no temporary order or no tariff for its tariffId, so
        // both must be stored before this screen opens.
        val tempOrder = orderRepository.getTempOrder()!!
        tariff = tenantRepository.getTariff(tempOrder.tariffId)!!
        profile = profileRepository.getProfile()
        order = tempOrder

        // The request runs only on the first attach; later reattachments rely on the view state
        // replaying queued commands.
        if(providerId != null) requestProviderSections(providerId!!)

    }

    private fun requestProviderSections(providerId: String) {
        shopRepository.getProviderSections(profile, providerId, object : RequestCallbackListener {
            override fun onSuccess(list: List<Any>, baseMeta: BaseMeta?) {

                // every item has to be a section response, otherwise the response is rejected
                @Suppress("UNCHECKED_CAST")
                val sections = sectionResponseToSectionMapper.responseToCachedList((if (list.all { it is SectionsResultItem }) list as List<SectionsResultItem> else null)!!)
                // Each mapped section gets the requesting providerId. If any list element is not a
                // SectionsResultItem, the forced cast above throws NullPointerException instead.
                sections.forEach { it.providerId = providerId }
                sectionList = sections.toMutableList()
                viewState.showSectionList(sections)
            }

            // Errors are only printed; the view receives no call and keeps whatever it showed
            // before.
            override fun onError(throwable: Throwable) {
                throwable.printStackTrace()
            }

            override fun onPreExecute(disposable: Disposable) {}

            override fun onPostExecute() {}
        })
    }

    /**
     * Reads the provider through the repository without changing presenter state.
     */
    fun getProvider(providerId: String): Provider? {
        return shopRepository.getProvider(providerId)
    }

}
