/*
 * Registers the app's screen logic objects with Koin dependency injection, so activities,
 * fragments and dialogs can get them by type instead of constructing them. Three Android
 * ViewModels are declared with viewModel, which ties their lifetime to the requesting component's
 * ViewModel store. Every presenter is declared with factory, so each request builds a new one.
 * Each lambda calls a no-argument constructor, so this module wires no dependencies between these
 * objects. The definitions can be resolved only after this module is loaded into a started Koin
 * context.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.ui.boats.BoatsOrderPresenter
import com.veltalix.demorestaurant.ui.dialog.address_provider_selection.AddressProviderSelectionPresenter
import com.veltalix.demorestaurant.ui.dialog.address_shop_selection.AddressShopSelectionPresenter
import com.veltalix.demorestaurant.ui.dialog.address_shop_selection.fragment.ShopAddressListPresenter
import com.veltalix.demorestaurant.ui.dialog.autocomplete.AutocompleteViewModel
import com.veltalix.demorestaurant.ui.dialog.bonus_selection.BonusSelectionPresenter
import com.veltalix.demorestaurant.ui.dialog.call.CallPresenter
import com.veltalix.demorestaurant.ui.dialog.carfilter.CarFilterPresenter
import com.veltalix.demorestaurant.ui.dialog.date_interval_selection.IntervalSelectionPresenter
import com.veltalix.demorestaurant.ui.dialog.date_selection.DateSelectionPresenter
import com.veltalix.demorestaurant.ui.dialog.order_comment.OrderCommentPresenter
import com.veltalix.demorestaurant.ui.dialog.price_offer.PriceOfferPresenter
import com.veltalix.demorestaurant.ui.dialog.product_filter.ProductFilterPresenter
import com.veltalix.demorestaurant.ui.dialog.profile_edit.ProfileEditPresenter
import com.veltalix.demorestaurant.ui.dialog.promocode.PromoCodePresenter
import com.veltalix.demorestaurant.ui.dialog.quantity_selection.QuantitySelectionPresenter
import com.veltalix.demorestaurant.ui.dialog.refill_balance.RefillBalancePresenter
import com.veltalix.demorestaurant.ui.dialog.review.ReviewPresenter
import com.veltalix.demorestaurant.ui.dialog.tips_confirmation.TipsConfirmationPresenter
import com.veltalix.demorestaurant.ui.dialog.trip_route_selection.TripRouteSelectionPresenter
import com.veltalix.demorestaurant.ui.dialog.warning.WarningPresenter
import com.veltalix.demorestaurant.ui.dialog.wishes.OrderWishesPresenter
import com.veltalix.demorestaurant.ui.login.LoginPresenter
import com.veltalix.demorestaurant.ui.login.code.LoginCodePresenter
import com.veltalix.demorestaurant.ui.login.phone.LoginPhonePresenter
import com.veltalix.demorestaurant.ui.main.provider.MainProviderPresenter
import com.veltalix.demorestaurant.ui.main.taxi.MainTaxiViewModel
import com.veltalix.demorestaurant.ui.main.taxi.fragments.MainPresenter
import com.veltalix.demorestaurant.ui.map.MapPresenter
import com.veltalix.demorestaurant.ui.orders.OrdersPresenter
import com.veltalix.demorestaurant.ui.other.browse.BrowseViewModel
import com.veltalix.demorestaurant.ui.other.country.CountryPresenter
import com.veltalix.demorestaurant.ui.other.coupons.CouponPresenter
import com.veltalix.demorestaurant.ui.other.filling_profile.ProfileFillingPresenter
import com.veltalix.demorestaurant.ui.other.news.NewsPresenter
import com.veltalix.demorestaurant.ui.other.referral.ReferralPresenter
import com.veltalix.demorestaurant.ui.other.settings.SettingsPresenter
import com.veltalix.demorestaurant.ui.other.web_page.WebPagePresenter
import com.veltalix.demorestaurant.ui.own_addresses.OwnAddressPresenter
import com.veltalix.demorestaurant.ui.own_addresses.address_edit.AddressEditPresenter
import com.veltalix.demorestaurant.ui.payment.PaymentPresenter
import com.veltalix.demorestaurant.ui.profile.ProfilePresenter
import com.veltalix.demorestaurant.ui.shop.ShopRootPresenter
import com.veltalix.demorestaurant.ui.shop.cart.CartPresenter
import com.veltalix.demorestaurant.ui.shop.catalog.CatalogPresenter
import com.veltalix.demorestaurant.ui.shop.checkout.ShopCheckoutPresenter
import com.veltalix.demorestaurant.ui.shop.product.ProductDialogPresenter
import com.veltalix.demorestaurant.ui.shop.providers.ProviderListPresenter
import com.veltalix.demorestaurant.ui.shop.sections.ShopSectionsPresenter
import com.veltalix.demorestaurant.ui.splash.SplashPresenter
import com.veltalix.demorestaurant.ui.tracking.TrackingPresenter
import com.veltalix.demorestaurant.ui.tracking.shop.TrackingShopPresenter
import com.veltalix.demorestaurant.ui.tracking.taxi.TrackingTaxiPresenter
import com.veltalix.demorestaurant.ui.tracking.trip.TrackingTripPresenter
import com.veltalix.demorestaurant.ui.trips.TripsPresenter
import com.veltalix.demorestaurant.ui.trips.info.TripInfoPresenter
import com.veltalix.demorestaurant.ui.trips.own_trips.OwnTripListPresenter
import com.veltalix.demorestaurant.ui.trips.search.SearchTripPresenter

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * module only records the lambdas; none of these constructors runs when mainModule is created,
 * only when a matching type is first requested from Koin.
 */
val mainModule = module {
    // A ViewModel obtained through Koin's Android support is kept in the owner's ViewModelStore. A
    // screen that asks again after a rotation gets the same instance back, not a new one, and the
    // instance is cleared only when that owner is finished for good.
    viewModel { MainTaxiViewModel() }
    viewModel { BrowseViewModel() }
    viewModel { AutocompleteViewModel() }

    // factory builds a fresh presenter on every get or inject, and Koin keeps no reference to it.
    // The presenter lives only as long as the screen that holds it, and two screens never share
    // one instance. Switching any of these to single would make one instance shared across the
    // whole app, including any state it holds.
    factory { AddressEditPresenter() }
    factory { AddressProviderSelectionPresenter() }
    factory { AddressShopSelectionPresenter() }
    factory { BoatsOrderPresenter() }
    factory { BonusSelectionPresenter() }
    factory { CallPresenter() }
    factory { CarFilterPresenter() }
    factory { CartPresenter() }
    factory { CatalogPresenter() }
    factory { CouponPresenter() }
    factory { CountryPresenter() }
    factory { DateSelectionPresenter() }
    // For example, LoginPresenter, LoginPhonePresenter and LoginCodePresenter are three separate
    // definitions. Injecting one never yields or reuses another, so any data passed between login
    // steps cannot travel through these definitions.
    factory { LoginCodePresenter() }
    factory { LoginPhonePresenter() }
    factory { LoginPresenter() }
    factory { IntervalSelectionPresenter() }
    factory { MainPresenter() }
    factory { MainProviderPresenter() }
    factory { MapPresenter() }
    factory { NewsPresenter() }
    factory { OrderCommentPresenter() }
    factory { OrderWishesPresenter() }
    factory { OrdersPresenter() }
    factory { OwnAddressPresenter() }
    factory { OwnTripListPresenter() }
    factory { PaymentPresenter() }
    factory { PriceOfferPresenter() }
    factory { ProductDialogPresenter() }
    factory { ProfileFillingPresenter() }
    factory { ProfilePresenter() }
    factory { ProfileEditPresenter() }
    factory { ProductFilterPresenter() }
    factory { PromoCodePresenter() }
    factory { ProviderListPresenter() }
    factory { ReferralPresenter() }
    factory { RefillBalancePresenter() }
    factory { ReviewPresenter() }
    factory { SearchTripPresenter() }
    factory { ShopAddressListPresenter() }
    factory { ShopCheckoutPresenter() }
    factory { ShopRootPresenter() }
    factory { ShopSectionsPresenter() }
    factory { SettingsPresenter() }
    factory { SplashPresenter() }
    factory { QuantitySelectionPresenter() }
    factory { TipsConfirmationPresenter() }
    // Each tracking variant is registered under its own type. A screen must ask for the exact
    // class it needs, such as TrackingTaxiPresenter, because Koin resolves by that type and not by
    // a shared parent.
    factory { TrackingPresenter() }
    factory { TrackingShopPresenter() }
    factory { TrackingTaxiPresenter() }
    factory { TrackingTripPresenter() }
    factory { TripsPresenter() }
    factory { TripInfoPresenter() }
    factory { TripRouteSelectionPresenter() }
    factory { WarningPresenter() }
    // Koin looks up definitions by type at request time, so the order of these lines has no
    // effect. Adding a presenter takes one more factory line with its own type. Registering the
    // same type twice would collide on that key.
    factory { WebPagePresenter() }
}
