/*
 * Declares one Koin module that tells the container how to build the remote data layer: two
 * network client interfaces, a Gson instance and a long list of mappers. Each binding is keyed by
 * its explicit type argument and takes its construction logic from a named definition value
 * instead of an inline lambda. The network clients and Gson are bound with single, so each Koin
 * container builds them once, on first request, and hands the same object to every consumer. Every
 * mapper is bound with factory and is built anew on each lookup. The module does nothing until it
 * is loaded into a started Koin application.
 */
package com.veltalix.demorestaurant.di

import com.google.gson.Gson
import com.veltalix.demorestaurant.data.network.interfaces.ClientApi
import com.veltalix.demorestaurant.data.network.interfaces.ClientGeoApi
import com.veltalix.demorestaurant.data.storage.mappers.AcceptProfileToProfileMapper
import com.veltalix.demorestaurant.data.storage.mappers.AccessibleCarToCarModelMapper
import com.veltalix.demorestaurant.data.storage.mappers.CarItemToCarMapper
import com.veltalix.demorestaurant.data.storage.mappers.ClientProfileToProfileMapper
import com.veltalix.demorestaurant.data.storage.mappers.MapObjectsMapper
import com.veltalix.demorestaurant.data.storage.mappers.ReverseAddressToAddressMapper
import com.veltalix.demorestaurant.data.storage.mappers.TenantCityToCityMapper
import com.veltalix.demorestaurant.data.storage.mappers.TripAddressToAddressMapper
import com.veltalix.demorestaurant.data.storage.mappers.TripAddressToPointMapper
import com.veltalix.demorestaurant.data.storage.mappers.boat.BoatForOrderMapper
import com.veltalix.demorestaurant.data.storage.mappers.boat.BoatMapper
import com.veltalix.demorestaurant.data.storage.mappers.boat.DockMapper
import com.veltalix.demorestaurant.data.storage.mappers.order.AddressItemToAddressMapper
import com.veltalix.demorestaurant.data.storage.mappers.order.OfferWorkerListResultToWorkerOfferMapper
import com.veltalix.demorestaurant.data.storage.mappers.order.OrderChatListMapper
import com.veltalix.demorestaurant.data.storage.mappers.order.OrderInfoToOrderMapper
import com.veltalix.demorestaurant.data.storage.mappers.order.OrderListItemToOrderMapper
import com.veltalix.demorestaurant.data.storage.mappers.order.TimeIntervalToOrderTimeIntervalMapper
import com.veltalix.demorestaurant.data.storage.mappers.shop.CartResponseItemToCartItemMapper
import com.veltalix.demorestaurant.data.storage.mappers.shop.DeliveryTypeStrToDeliveryTypeMapper
import com.veltalix.demorestaurant.data.storage.mappers.shop.ProviderAddressItemToProviderAddress
import com.veltalix.demorestaurant.data.storage.mappers.shop.ProviderAddressToAddressMapper
import com.veltalix.demorestaurant.data.storage.mappers.shop.ProviderItemToProviderMapper
import com.veltalix.demorestaurant.data.storage.mappers.shop.address.ProviderAddressPolygonToPolygonMapper
import com.veltalix.demorestaurant.data.storage.mappers.shop.catalog.AdditiveItemToAdditiveMapper
import com.veltalix.demorestaurant.data.storage.mappers.shop.catalog.ProductItemToProductMapper
import com.veltalix.demorestaurant.data.storage.mappers.shop.catalog.ProviderItemResultToProductMapper
import com.veltalix.demorestaurant.data.storage.mappers.shop.catalog.SectionPropertiesToPropertyMapper
import com.veltalix.demorestaurant.data.storage.mappers.shop.catalog.SectionResponseToSectionMapper
import com.veltalix.demorestaurant.data.storage.mappers.shop.catalog.SectionWithProductResponseToSectionMapper
import com.veltalix.demorestaurant.data.storage.mappers.shop.catalog.SpecializationItemToSpecializationMapper
import com.veltalix.demorestaurant.data.storage.mappers.shop.catalog.TypesItemToTypesMapper
import com.veltalix.demorestaurant.data.storage.mappers.tariff.BonusDataResponseToBonusDataMapper
import com.veltalix.demorestaurant.data.storage.mappers.tariff.TariffGroupResponseToTariffGroupMapper
import com.veltalix.demorestaurant.data.storage.mappers.tariff.TariffOptionToOptionMapper
import com.veltalix.demorestaurant.data.storage.mappers.tariff.TariffResponseToTariffMapper
import com.veltalix.demorestaurant.data.storage.mappers.tenant.NewsItemToNewsMapper
import com.veltalix.demorestaurant.data.storage.mappers.tenant.ReferralItemToReferralMapper
import com.veltalix.demorestaurant.data.storage.mappers.tenant.StoryListMapper
import com.veltalix.demorestaurant.data.storage.mappers.tenant.TipsValuesToTipsMapper
import com.veltalix.demorestaurant.data.storage.mappers.trip.SegmentItemToSegmentMapper
import com.veltalix.demorestaurant.data.storage.mappers.trip.TripInfoToTripMapper
import com.veltalix.demorestaurant.data.storage.mappers.trip.TripItemToTripMapper
import com.veltalix.demorestaurant.data.storage.mappers.trip.TripPointItemToTripPointMapper
import org.koin.dsl.module

/**
 * The module is a top-level val, so it is built once when the file's class is first loaded.
 * Loading it into Koin only registers definitions, and no instance is created until something
 * resolves a type. Because resolution is lazy, the order of the lines below does not matter, and a
 * definition may depend on types declared further down or in other loaded modules.
 */
val remoteDataModule = module {
    // Bound with single, so every consumer that asks for ClientApi shares one instance, and any
    // state that instance keeps is shared across all of them for the container's lifetime.
    single<ClientApi>(definition = ClientApiDefinition)
    // Kept as its own single binding apart from ClientApi. A consumer must request ClientGeoApi by
    // that exact type, since Koin matches on the declared type argument, not on the runtime class
    // the definition returns.
    single<ClientGeoApi>(definition = ClientGeoApiDefinition)
    // One shared Gson per container, so any settings or adapters its definition applies reach
    // every consumer that injects Gson.
    single<Gson>(definition = GsonDefinition)
    // From here to the end each mapper is a factory: every get or inject builds a new instance.
    // Two consumers therefore never share a mapper object, and state held inside a mapper does not
    // leak between them. The cost is one allocation per lookup.
    factory<AccessibleCarToCarModelMapper>(definition = AccessibleCarToCarModelMapperDefinition)
    // Definitions are named with either a Factory or a Definition suffix. The suffix means nothing
    // to Koin, which only uses the value passed as definition.
    factory<AdditiveItemToAdditiveMapper>(definition = AdditiveItemToAdditiveMapperFactory)
    factory<AddressItemToAddressMapper>(definition = AddressItemToAddressMapperFactory)
    factory<BoatMapper>(definition = BoatMapperFactory)
    factory<BoatForOrderMapper>(definition = BoatForOrderMapperFactory)
    factory<BonusDataResponseToBonusDataMapper>(definition = BonusDataResponseToBonusDataMapperFactory)
    factory<CarItemToCarMapper>(definition = CarItemToCarMapperDefinition)
    factory<CartResponseItemToCartItemMapper>(definition = CartResponseItemToCartItemMapperDefinition)
    factory<ClientProfileToProfileMapper>(definition = ClientProfileToProfileMapperDefinition)
    factory<DeliveryTypeStrToDeliveryTypeMapper>(definition = DeliveryTypeStrToDeliveryTypeMapperDefinition)
    factory<DockMapper>(definition = DockMapperDefinition)
    factory<OfferWorkerListResultToWorkerOfferMapper>(definition = OfferWorkerListResultToWorkerOfferMapperDefinition)
    factory<OrderChatListMapper>(definition = OrderChatListMapperDefinition)
    factory<OrderInfoToOrderMapper>(definition = OrderInfoToOrderMapperDefinition)
    factory<OrderListItemToOrderMapper>(definition = OrderListItemToOrderMapperDefinition)
    factory<ProductItemToProductMapper>(definition = ProductItemToProductMapperDefinition)
    // Registered under ProviderAddressItemToProviderAddress exactly as that type is named, without
    // a Mapper suffix, so consumers must request it by that name.
    factory<ProviderAddressItemToProviderAddress>(definition = ProviderAddressItemToProviderAddressDefinition)
    factory<ProviderAddressToAddressMapper>(definition = ProviderAddressToAddressMapperDefinition)
    factory<ProviderAddressPolygonToPolygonMapper>(definition = ProviderAddressPolygonToPolygonMapperDefinition)
    factory<ProviderItemResultToProductMapper>(definition = ProviderItemResultToProductMapperDefinition)
    factory<ProviderItemToProviderMapper>(definition = ProviderItemToProviderMapperDefinition)
    factory<ReferralItemToReferralMapper>(definition = ReferralItemToReferralMapperDefinition)
    factory<NewsItemToNewsMapper>(definition = NewsItemToNewsMapperDefinition)
    // The listing is not alphabetical past this point. Since lookup is by type and lazy, where a
    // line sits has no effect on which instance a consumer receives.
    factory<MapObjectsMapper>(definition = MapObjectsMapperDefinition)
    factory<ReverseAddressToAddressMapper>(definition = ReverseAddressToAddressMapperDefinition)
    factory<SectionResponseToSectionMapper>(definition = SectionResponseToSectionMapperDefinition)
    factory<AcceptProfileToProfileMapper>(definition = AcceptProfileToProfileMapperDefinition)
    factory<SectionPropertiesToPropertyMapper>(definition = SectionPropertiesToPropertyMapperDefinition)
    factory<SectionWithProductResponseToSectionMapper>(definition = SectionWithProductResponseToSectionMapperDefinition)
    factory<SegmentItemToSegmentMapper>(definition = SegmentItemToSegmentMapperDefinition)
    factory<SpecializationItemToSpecializationMapper>(definition = SpecializationItemToSpecializationMapperDefinition)
    factory<StoryListMapper>(definition = StoryListMapperDefinition)
    factory<TariffGroupResponseToTariffGroupMapper>(definition = TariffGroupResponseToTariffGroupMapperDefinition)
    factory<TariffOptionToOptionMapper>(definition = TariffOptionToOptionMapperDefinition)
    factory<TariffResponseToTariffMapper>(definition = TariffResponseToTariffMapperDefinition)
    factory<TenantCityToCityMapper>(definition = TenantCityToCityMapperDefinition)
    factory<TimeIntervalToOrderTimeIntervalMapper>(definition = TimeIntervalToOrderTimeIntervalMapperDefinition)
    factory<TipsValuesToTipsMapper>(definition = TipsValuesToTipsMapperDefinition)
    factory<TripAddressToAddressMapper>(definition = TripAddressToAddressMapperDefinition)
    factory<TripAddressToPointMapper>(definition = TripAddressToPointMapperDefinition)
    factory<TripInfoToTripMapper>(definition = TripInfoToTripMapperDefinition)
    factory<TripItemToTripMapper>(definition = TripItemToTripMapperDefinition)
    factory<TripPointItemToTripPointMapper>(definition = TripPointItemToTripPointMapperDefinition)
    // Adding a mapper takes one import and one factory line like this. If a mapper is left out,
    // the first lookup of its type fails at runtime with a Koin missing-definition error, not at
    // compile time.
    factory<TypesItemToTypesMapper>(definition = TypesItemToTypesMapperFactory)
}
