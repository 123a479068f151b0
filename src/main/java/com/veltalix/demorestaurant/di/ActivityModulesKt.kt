/*
 * Registers with Koin how to build the app's screen presenters and view models from repositories,
 * mappers and the Android context, all resolved from the container. Presenters are declared with
 * factory, so each injection builds a fresh instance with its own state. The two view-model kinds
 * go through viewModel and follow the lifecycle of the Android ViewModel store that asks for them.
 * Every type named in get must be defined in some module loaded into the same Koin application.
 * Because a definition's lambda runs only when it is requested, a missing dependency fails at that
 * first request, not when the module is declared.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.PreferencesHelper
import com.veltalix.demorestaurant.data.repository.LoginRepository
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.shop.ShopRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.storage.mappers.AcceptProfileToProfileMapper
import com.veltalix.demorestaurant.data.storage.mappers.AccessibleCarToCarModelMapper
import com.veltalix.demorestaurant.data.storage.mappers.order.OrderListItemToOrderMapper
import com.veltalix.demorestaurant.data.storage.mappers.order.TimeIntervalToOrderTimeIntervalMapper
import com.veltalix.demorestaurant.data.storage.mappers.shop.DeliveryTypeStrToDeliveryTypeMapper
import com.veltalix.demorestaurant.data.storage.mappers.shop.ProviderAddressItemToProviderAddress
import com.veltalix.demorestaurant.data.storage.mappers.shop.ProviderItemToProviderMapper
import com.veltalix.demorestaurant.data.storage.mappers.shop.catalog.ProductItemToProductMapper
import com.veltalix.demorestaurant.data.storage.mappers.shop.catalog.SectionPropertiesToPropertyMapper
import com.veltalix.demorestaurant.data.storage.mappers.shop.catalog.SectionWithProductResponseToSectionMapper
import com.veltalix.demorestaurant.ui.dialog.carfilter.CarFilterPresenter
import com.veltalix.demorestaurant.ui.dialog.date_interval_selection.IntervalSelectionPresenter
import com.veltalix.demorestaurant.ui.dialog.date_selection.DateSelectionPresenter
import com.veltalix.demorestaurant.ui.login.LoginPresenter
import com.veltalix.demorestaurant.ui.login.code.LoginCodePresenter
import com.veltalix.demorestaurant.ui.login.phone.LoginPhonePresenter
import com.veltalix.demorestaurant.ui.main.taxi.MainTaxiViewModel
import com.veltalix.demorestaurant.ui.other.country.CountryPresenter
import com.veltalix.demorestaurant.ui.other.coupons.CouponPresenter
import com.veltalix.demorestaurant.ui.shop.cart.CartPresenter
import com.veltalix.demorestaurant.ui.shop.catalog.CatalogPresenter
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Each constructor argument below is looked up by the type given to get, and the get calls must
 * follow the order of the constructor's parameters.
 */
val mainModule: Module = module {
    // Declared with viewModel rather than factory, so a configuration change gets the same
    // MainTaxiViewModel back from its ViewModelStore instead of a new instance.
    viewModel {
        MainTaxiViewModel(
            get<OrderRepository>(),
            get<TenantRepository>(),
            get<ProfileRepository>(),
            get<OrderListItemToOrderMapper>()
        )
    }

    // androidContext() returns the Context supplied when Koin was started and throws if none was
    // supplied, so these presenters can only be created after that setup.
    factory {
        CarFilterPresenter(
            androidContext(),
            get<ProfileRepository>(),
            get<TenantRepository>(),
            get<AccessibleCarToCarModelMapper>()
        )
    }

    // Among the inline definitions here, only LoginCodePresenter also receives PreferencesHelper,
    // alongside the login and tenant repositories and AcceptProfileToProfileMapper.
    factory {
        LoginCodePresenter(
            androidContext(),
            get<ProfileRepository>(),
            get<LoginRepository>(),
            get<TenantRepository>(),
            get<PreferencesHelper>(),
            get<AcceptProfileToProfileMapper>()
        )
    }

    factory {
        LoginPresenter(
            androidContext(),
            get<ProfileRepository>(),
            get<TenantRepository>()
        )
    }

    factory {
        CountryPresenter(
            androidContext(),
            get<ProfileRepository>()
        )
    }

    factory {
        CouponPresenter(
            androidContext(),
            get<ProfileRepository>()
        )
    }

    // Takes the same Profile and Order repositories as IntervalSelectionPresenter below, which
    // differs only by the extra TimeIntervalToOrderTimeIntervalMapper argument.
    factory {
        DateSelectionPresenter(
            androidContext(),
            get<ProfileRepository>(),
            get<OrderRepository>()
        )
    }

    factory {
        IntervalSelectionPresenter(
            androidContext(),
            get<ProfileRepository>(),
            get<OrderRepository>(),
            get<TimeIntervalToOrderTimeIntervalMapper>()
        )
    }

    factory {
        LoginPhonePresenter(
            androidContext(),
            get<ProfileRepository>(),
            get<LoginRepository>()
        )
    }

    // CatalogPresenter has the most dependencies of the inline definitions: the context, four
    // repositories and four mappers. Adding an argument needs both a constructor parameter and a
    // matching get here, in the same position.
    factory {
        CatalogPresenter(
            androidContext(),
            get<ProfileRepository>(),
            get<ShopRepository>(),
            get<OrderRepository>(),
            get<TenantRepository>(),
            get<ProviderItemToProviderMapper>(),
            get<SectionWithProductResponseToSectionMapper>(),
            get<ProviderAddressItemToProviderAddress>(),
            get<SectionPropertiesToPropertyMapper>()
        )
    }

    // CartPresenter lists its repositories in a different order from CatalogPresenter, with shop
    // first and profile last, so each definition must follow its own constructor rather than a
    // shared pattern.
    factory {
        CartPresenter(
            androidContext(),
            get<ShopRepository>(),
            get<OrderRepository>(),
            get<TenantRepository>(),
            get<ProfileRepository>(),
            get<ProductItemToProductMapper>(),
            get<DeliveryTypeStrToDeliveryTypeMapper>()
        )
    }

    // From here on, definitions are passed as named values instead of inline lambdas. Koin
    // registers them the same way, building a new instance on every request.
    factory(definition = AddressEditPresenterFactory)
    factory(definition = AddressProviderSelectionPresenterFactory)
    factory(definition = AddressShopSelectionPresenterFactory)
    factory(definition = BoatsOrderPresenterFactory)
    factory(definition = QuantitySelectionPresenterFactory)
    factory(definition = ReviewPresenterFactory)
    factory(definition = SearchTripPresenterFactory)
    factory(definition = SettingsPresenterFactory)
    factory(definition = ShopAddressListPresenterFactory)
    factory(definition = ShopCheckoutPresenterFactory)
    factory(definition = ShopRootPresenterFactory)
    factory(definition = ShopSectionsPresenterFactory)
    factory(definition = SplashPresenterFactory)
    factory(definition = TipsConfirmationPresenterFactory)
    factory(definition = TrackingPresenterFactory)
    factory(definition = TrackingShopPresenterFactory)
    factory(definition = TrackingTaxiPresenterFactory)
    factory(definition = TrackingTripPresenterFactory)
    factory(definition = TripInfoPresenterFactory)
    factory(definition = TripRouteSelectionPresenterFactory)
    factory(definition = TripsPresenterFactory)
    factory(definition = WarningPresenterFactory)
    factory(definition = WebPagePresenterFactory)
    // Names ending in Definition are registered exactly like those ending in Factory above; the
    // suffix does not change the scope.
    factory(definition = BonusSelectionPresenterDefinition)
    factory(definition = CallPresenterDefinition)
    factory(definition = MainPresenterDefinition)
    factory(definition = MainProviderPresenterDefinition)
    factory(definition = MapPresenterDefinition)
    factory(definition = NewsPresenterDefinition)
    factory(definition = OrderCommentPresenterDefinition)
    factory(definition = OrderWishesPresenterDefinition)
    factory(definition = OrdersPresenterDefinition)
    factory(definition = OwnAddressPresenterDefinition)
    factory(definition = OwnTripListPresenterDefinition)
    // Lower-case names such as this one are also definition values and register the same way as
    // the capitalized ones.
    factory(definition = paymentPresenterDefinition)
    factory(definition = priceOfferPresenterDefinition)
    factory(definition = productDialogPresenterDefinition)
    factory(definition = productFilterPresenterDefinition)
    factory(definition = profileEditPresenterDefinition)
    factory(definition = profileFillingPresenterDefinition)
    factory(definition = profilePresenterDefinition)
    factory(definition = promoCodePresenterDefinition)
    factory(definition = providerListPresenterDefinition)
    factory(definition = referralPresenterDefinition)
    factory(definition = refillBalancePresenterDefinition)
    // These last two go through viewModel, so, like MainTaxiViewModel, each is kept per
    // ViewModelStore rather than created on every get.
    viewModel(definition = autocompleteViewModelDefinition)
    viewModel(definition = BrowseViewModelDefinition)
}

/**
 * Holds the single module. Code that loads activityModules gets only the modules listed here, so a
 * new module has to be appended to take effect through this list.
 */
val activityModules: List<Module> = listOf(
    mainModule
)
