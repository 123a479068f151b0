/*
 * Declares what a presenter can ask the provider main screen to do: fill and reset its content,
 * show banners, stories and addresses, show map locations and messages, and start order tracking.
 * Every operation carries @OneExecution, so a call made while the screen is detached is held and
 * delivered once after a view attaches. It is neither dropped nor repeated.
 */
package com.veltalix.demorestaurant.ui.main.provider

import com.google.android.gms.maps.model.LatLng
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.StoryItem
import com.veltalix.demorestaurant.data.model.base.BaseAddress
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.shop.News
import com.veltalix.demorestaurant.data.model.shop.Product
import com.veltalix.demorestaurant.data.model.shop.Provider
import com.veltalix.demorestaurant.data.model.shop.Section
import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddress

import kotlin.Pair

import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface MainProviderView: MvpView {
    @OneExecution
    fun clearContentList()
    @OneExecution
    fun configContentSpanSize(spanSize: Int)
    @OneExecution
    fun configBanners()
    @OneExecution
    fun configSpecialization()
    @OneExecution
    fun updateBottomContainer(isVisible: Boolean)
    @OneExecution
    fun updateProductList(tariffId: String)
    @OneExecution
    fun updateStoryList(storyList: List<StoryItem>)
    @OneExecution
    fun isFilterExist(filterExist: Boolean)
    /**
     * isGpsAddress defaults to false, and overriding implementations take that default, so callers
     * may pass only the address and delivery type.
     */
    @OneExecution
    fun showAddress(address: BaseAddress, deliveryType: String, isGpsAddress: Boolean = false)
    @OneExecution
    fun showCatalogView()
    @OneExecution
    fun showContentPlug()
    @OneExecution
    fun showCurrentLocation(location: LatLng)
    @OneExecution
    fun showProfile(profile: Profile)
    @OneExecution
    fun showPopup(text: String)
    @OneExecution
    fun showSnackbar(text: String)
    @OneExecution
    fun showUpdatedProduct(product: Product)
    @OneExecution
    fun showContactButton(show: Boolean)
    @OneExecution
    fun showProviderAddressSelection(providerId: String)
    @OneExecution
    fun showSectionList(sectionList: List<Section>)
    @OneExecution
    fun showSpecializationList(specializationList: List<IHasId>)
    @OneExecution
    fun showProviderList(provideList: List<Pair<Provider, ProviderAddress>>)
    @OneExecution
    fun showProductList(sectionList: List<Section>, products: List<IHasId>, filtered: Boolean)
    /**
     * offeredPrice is the only nullable parameter on this interface, so implementations must
     * accept a null price.
     */
    @OneExecution
    fun startTracking(orderId: String, orderNumber: String, orderType: String, orderStatus: String, offeredPrice: String?)
    @OneExecution
    fun showNewsList(newsList: List<News>)
    @OneExecution
    fun showBannerList(newsList: List<News>)
}
