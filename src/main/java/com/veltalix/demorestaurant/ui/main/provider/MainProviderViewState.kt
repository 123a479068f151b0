/*
 * Records every MainProviderView call in Moxy's view state, so a presenter can call the screen
 * whether or not a view is attached. Each override wraps its arguments in a matching inner command
 * and hands it to viewCommands.beforeApply. It then returns early when no view is attached, or
 * else calls the same method on every attached view and finishes with viewCommands.afterApply.
 * Every command here uses the one-execution strategy: beforeApply queues the command and
 * afterApply drops it. A call made while detached therefore waits in the queue and is replayed
 * once, through the command's apply, when a view attaches.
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

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

/**
 * The presenter talks to this object as if it were the view; views holds the attached views and
 * viewCommands holds the queued commands, and both are inherited from MvpViewState.
 */
class `MainProviderView$$State`: MvpViewState<MainProviderView>(), MainProviderView {
    override fun clearContentList() {
        // The command captures the call so it can be replayed later; it must exist before the
        // attached-view check, because a call made while detached survives only through this
        // object.
        val command = ClearContentListCommand()
        // Queues the command before anything else, so the call is not lost if no view is attached
        // right now.
        viewCommands.beforeApply(command)
        // With no view attached the method stops here and the command stays queued; a view that
        // attaches later receives it through the command's apply, which makes the same
        // clearContentList call.
        if (hasNotView()) return

        // Each attached view gets the call directly, so with two views attached this one call runs
        // clearContentList on both.
        for (view in views)
            view.clearContentList()
        // Drops the queued command once the attached views have run it, so a view that attaches
        // afterwards does not receive this call a second time.
        viewCommands.afterApply(command)
    }

    override fun configContentSpanSize(spanSize: Int) {
        // Same record, queue, forward and drop steps as clearContentList; the span size is stored
        // on the command, so a detached configContentSpanSize(2) is later replayed as
        // configContentSpanSize(2).
        val command = ConfigContentSpanSizeCommand(spanSize)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views)
            view.configContentSpanSize(spanSize)
        viewCommands.afterApply(command)
    }

    /**
     * Calls with no arguments still queue one command per call, so calling configBanners twice
     * while detached replays it twice on attach.
     */
    override fun configBanners() {
        val command = ConfigBannersCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views)
            view.configBanners()
        viewCommands.afterApply(command)
    }

    override fun configSpecialization() {
        val command = ConfigSpecializationCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views)
            view.configSpecialization()
        viewCommands.afterApply(command)
    }

    /**
     * If updateBottomContainer(true) and then updateBottomContainer(false) are both called while
     * detached, both commands stay queued, and an attaching view receives true and then false,
     * because this strategy keeps every call rather than only the latest.
     */
    override fun updateBottomContainer(isVisible: Boolean) {
        val command = UpdateBottomContainerCommand(isVisible)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views)
            view.updateBottomContainer(isVisible)
        viewCommands.afterApply(command)
    }

    override fun updateProductList(tariffId: String) {
        val command = UpdateProductListCommand(tariffId)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views)
            view.updateProductList(tariffId)
        viewCommands.afterApply(command)
    }

    /**
     * The command keeps the list reference it is given, so a replayed command passes the view this
     * same list object.
     */
    override fun updateStoryList(storyList: List<StoryItem>) {
        val command = UpdateStoryListCommand(storyList)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views)
            view.updateStoryList(storyList)
        viewCommands.afterApply(command)
    }

    /**
     * Although its name reads like a query, this method returns nothing and only forwards the flag
     * to the views.
     */
    override fun isFilterExist(filterExist: Boolean) {
        val command = IsFilterExistCommand(filterExist)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views)
            view.isFilterExist(filterExist)
        viewCommands.afterApply(command)
    }

    /**
     * isGpsAddress has no default here because an override takes the false default declared on
     * MainProviderView, so showAddress(address, type) on this state records false in the command.
     */
    override fun showAddress(address: BaseAddress, deliveryType: String, isGpsAddress: Boolean) {
        val command = ShowAddressCommand(address, deliveryType, isGpsAddress)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views)
            view.showAddress(address, deliveryType, isGpsAddress)
        viewCommands.afterApply(command)
    }

    override fun showCatalogView() {
        val command = ShowCatalogViewCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views)
            view.showCatalogView()
        viewCommands.afterApply(command)
    }

    override fun showContentPlug() {
        val command = ShowContentPlugCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views)
            view.showContentPlug()
        viewCommands.afterApply(command)
    }

    /**
     * The LatLng is stored as given, so a replay after a view attaches shows the location from the
     * time of this call, followed by any later queued locations in order.
     */
    override fun showCurrentLocation(location: LatLng) {
        val command = ShowCurrentLocationCommand(location)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views)
            view.showCurrentLocation(location)
        viewCommands.afterApply(command)
    }

    override fun showProfile(profile: Profile) {
        val command = ShowProfileCommand(profile)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views)
            view.showProfile(profile)
        viewCommands.afterApply(command)
    }

    /**
     * A popup text posted while no view is attached is shown once, by the first view that
     * attaches, and is then removed from the queue.
     */
    override fun showPopup(text: String) {
        val command = ShowPopupCommand(text)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views)
            view.showPopup(text)
        viewCommands.afterApply(command)
    }

    /**
     * Same queuing as showPopup: a snackbar text is delivered either to the views attached now or
     * once to the next view that attaches.
     */
    override fun showSnackbar(text: String) {
        val command = ShowSnackbarCommand(text)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views)
            view.showSnackbar(text)
        viewCommands.afterApply(command)
    }

    /**
     * The Product passed here is the one a replay hands to showUpdatedProduct, even if a newer
     * product was shown since.
     */
    override fun showUpdatedProduct(product: Product) {
        val command = ShowUpdatedProductCommand(product)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views)
            view.showUpdatedProduct(product)
        viewCommands.afterApply(command)
    }

    override fun showContactButton(show: Boolean) {
        val command = ShowContactButtonCommand(show)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views)
            view.showContactButton(show)
        viewCommands.afterApply(command)
    }

    /**
     * The provider id is kept on the command so an address selection requested while detached
     * still opens for that same provider after attach.
     */
    override fun showProviderAddressSelection(providerId: String) {
        val command = ShowProviderAddressSelectionCommand(providerId)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views)
            view.showProviderAddressSelection(providerId)
        viewCommands.afterApply(command)
    }

    override fun showSectionList(sectionList: List<Section>) {
        val command = ShowSectionListCommand(sectionList)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views)
            view.showSectionList(sectionList)
        viewCommands.afterApply(command)
    }

    override fun showSpecializationList(specializationList: List<IHasId>) {
        val command = ShowSpecializationListCommand(specializationList)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views)
            view.showSpecializationList(specializationList)
        viewCommands.afterApply(command)
    }

    /**
     * The Provider and ProviderAddress pairs are forwarded in the order given; this state never
     * reads or reorders them.
     */
    override fun showProviderList(provideList: List<Pair<Provider, ProviderAddress>>) {
        val command = ShowProviderListCommand(provideList)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views)
            view.showProviderList(provideList)
        viewCommands.afterApply(command)
    }

    /**
     * All three arguments go into one command, so on replay the sections, products and filtered
     * flag reach the view together in a single showProductList call.
     */
    override fun showProductList(sectionList: List<Section>, products: List<IHasId>, filtered: Boolean) {
        val command = ShowProductListCommand(sectionList, products, filtered)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views)
            view.showProductList(sectionList, products, filtered)
        viewCommands.afterApply(command)
    }

    /**
     * offeredPrice may be null and is stored and forwarded as null; the other four strings are
     * non-null by type.
     */
    override fun startTracking(orderId: String, orderNumber: String, orderType: String, orderStatus: String, offeredPrice: String?) {
        val command = StartTrackingCommand(orderId, orderNumber, orderType, orderStatus, offeredPrice)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views)
            view.startTracking(orderId, orderNumber, orderType, orderStatus, offeredPrice)
        viewCommands.afterApply(command)
    }

    override fun showNewsList(newsList: List<News>) {
        val command = ShowNewsListCommand(newsList)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views)
            view.showNewsList(newsList)
        viewCommands.afterApply(command)
    }

    /**
     * Takes a List of News just like showNewsList but records its own command type, so banner and
     * news calls are queued and replayed separately.
     */
    override fun showBannerList(newsList: List<News>) {
        val command = ShowBannerListCommand(newsList)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views)
            view.showBannerList(newsList)
        viewCommands.afterApply(command)
    }

    /**
     * Each inner class below is the stored form of one call: its constructor fields keep the
     * arguments, and apply reruns the matching MainProviderView method on the view it is given. As
     * inner classes, they also hold a reference to this state object while queued.
     */
    inner class ClearContentListCommand internal constructor() :
        ViewCommand<MainProviderView>("clearContentList", OneExecutionStateStrategy::class.java) {
        /**
         * apply is used when queued commands are replayed to an attaching view; calls made while a
         * view is attached go to the views directly from the methods above.
         */
        override fun apply(mvpView: MainProviderView) {
            mvpView.clearContentList()
        }
    }

    inner class ConfigContentSpanSizeCommand internal constructor(@JvmField val spanSize: Int) :
        ViewCommand<MainProviderView>("configContentSpanSize", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainProviderView) {
            mvpView.configContentSpanSize(spanSize)
        }
    }

    inner class ConfigBannersCommand internal constructor() :
        ViewCommand<MainProviderView>("configBanners", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainProviderView) {
            mvpView.configBanners()
        }
    }

    inner class ConfigSpecializationCommand internal constructor() :
        ViewCommand<MainProviderView>("configSpecialization", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainProviderView) {
            mvpView.configSpecialization()
        }
    }

    /**
     * The tag string passed to ViewCommand matches the method name, and each command below follows
     * the same naming.
     */
    inner class UpdateBottomContainerCommand internal constructor(@JvmField val isVisible: Boolean) :
        ViewCommand<MainProviderView>("updateBottomContainer", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainProviderView) {
            mvpView.updateBottomContainer(isVisible)
        }
    }

    inner class UpdateProductListCommand internal constructor(@JvmField val tariffId: String) :
        ViewCommand<MainProviderView>("updateProductList", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainProviderView) {
            mvpView.updateProductList(tariffId)
        }
    }

    /**
     * Holds the list reference from updateStoryList; the command does not copy it.
     */
    inner class UpdateStoryListCommand internal constructor(@JvmField val storyList: List<StoryItem>) :
        ViewCommand<MainProviderView>("updateStoryList", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainProviderView) {
            mvpView.updateStoryList(storyList)
        }
    }

    inner class IsFilterExistCommand internal constructor(@JvmField val filterExist: Boolean) :
        ViewCommand<MainProviderView>("isFilterExist", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainProviderView) {
            mvpView.isFilterExist(filterExist)
        }
    }

    /**
     * isGpsAddress is kept as passed in, which is false when the caller relied on the interface
     * default.
     */
    inner class ShowAddressCommand internal constructor(
        @JvmField val address: BaseAddress,
        @JvmField val deliveryType: String,
        @JvmField val isGpsAddress: Boolean
    ) : ViewCommand<MainProviderView>("showAddress", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainProviderView) {
            mvpView.showAddress(address, deliveryType, isGpsAddress)
        }
    }

    inner class ShowCatalogViewCommand internal constructor() :
        ViewCommand<MainProviderView>("showCatalogView", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainProviderView) {
            mvpView.showCatalogView()
        }
    }

    inner class ShowContentPlugCommand internal constructor() :
        ViewCommand<MainProviderView>("showContentPlug", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainProviderView) {
            mvpView.showContentPlug()
        }
    }

    /**
     * The location captured here is the value from the original call, which apply passes to
     * showCurrentLocation unchanged.
     */
    inner class ShowCurrentLocationCommand internal constructor(@JvmField val location: LatLng) :
        ViewCommand<MainProviderView>("showCurrentLocation", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainProviderView) {
            mvpView.showCurrentLocation(location)
        }
    }

    inner class ShowProfileCommand internal constructor(@JvmField val profile: Profile) :
        ViewCommand<MainProviderView>("showProfile", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainProviderView) {
            mvpView.showProfile(profile)
        }
    }

    inner class ShowPopupCommand internal constructor(@JvmField val text: String) :
        ViewCommand<MainProviderView>("showPopup", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainProviderView) {
            mvpView.showPopup(text)
        }
    }

    /**
     * Replaying this command shows the stored text once; afterwards the strategy drops the
     * command, so the text does not return on later attaches.
     */
    inner class ShowSnackbarCommand internal constructor(@JvmField val text: String) :
        ViewCommand<MainProviderView>("showSnackbar", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainProviderView) {
            mvpView.showSnackbar(text)
        }
    }

    inner class ShowUpdatedProductCommand internal constructor(@JvmField val product: Product) :
        ViewCommand<MainProviderView>("showUpdatedProduct", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainProviderView) {
            mvpView.showUpdatedProduct(product)
        }
    }

    inner class ShowContactButtonCommand internal constructor(@JvmField val show: Boolean) :
        ViewCommand<MainProviderView>("showContactButton", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainProviderView) {
            mvpView.showContactButton(show)
        }
    }

    inner class ShowProviderAddressSelectionCommand internal constructor(@JvmField val providerId: String) :
        ViewCommand<MainProviderView>("showProviderAddressSelection", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainProviderView) {
            mvpView.showProviderAddressSelection(providerId)
        }
    }

    inner class ShowSectionListCommand internal constructor(@JvmField val sectionList: List<Section>) :
        ViewCommand<MainProviderView>("showSectionList", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainProviderView) {
            mvpView.showSectionList(sectionList)
        }
    }

    /**
     * The field is declared List<out IHasId>, which accepts the List<IHasId> from
     * showSpecializationList because Kotlin's List is already covariant, and apply can pass it
     * back to a method taking List<IHasId>.
     */
    inner class ShowSpecializationListCommand internal constructor(@JvmField val specializationList: List<out IHasId>) :
        ViewCommand<MainProviderView>("showSpecializationList", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainProviderView) {
            mvpView.showSpecializationList(specializationList)
        }
    }

    inner class ShowProviderListCommand internal constructor(@JvmField val provideList: List<Pair<Provider, ProviderAddress>>) :
        ViewCommand<MainProviderView>("showProviderList", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainProviderView) {
            mvpView.showProviderList(provideList)
        }
    }

    /**
     * products uses the same List<out IHasId> form as the specialization command, while
     * sectionList and filtered are stored as plain types.
     */
    inner class ShowProductListCommand internal constructor(
        @JvmField val sectionList: List<Section>,
        @JvmField val products: List<out IHasId>,
        @JvmField val filtered: Boolean
    ) : ViewCommand<MainProviderView>("showProductList", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainProviderView) {
            mvpView.showProductList(sectionList, products, filtered)
        }
    }

    /**
     * Stores all five tracking arguments, with offeredPrice kept nullable, so a replay starts
     * tracking with exactly the values of the original call.
     */
    inner class StartTrackingCommand internal constructor(
        @JvmField val orderId: String,
        @JvmField val orderNumber: String,
        @JvmField val orderType: String,
        @JvmField val orderStatus: String,
        @JvmField val offeredPrice: String?
    ) : ViewCommand<MainProviderView>("startTracking", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainProviderView) {
            mvpView.startTracking(orderId, orderNumber, orderType, orderStatus, offeredPrice)
        }
    }

    /**
     * Uses the tag showNewsList, which is distinct from the banner command's tag, even though both
     * carry a List of News.
     */
    inner class ShowNewsListCommand internal constructor(@JvmField val newsList: List<News>) :
        ViewCommand<MainProviderView>("showNewsList", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainProviderView) {
            mvpView.showNewsList(newsList)
        }
    }

    inner class ShowBannerListCommand internal constructor(@JvmField val newsList: List<News>) :
        ViewCommand<MainProviderView>("showBannerList", OneExecutionStateStrategy::class.java) {
        /**
         * Routes the stored list back to showBannerList rather than showNewsList, matching the
         * method that created this command.
         */
        override fun apply(mvpView: MainProviderView) {
            mvpView.showBannerList(newsList)
        }
    }
}
