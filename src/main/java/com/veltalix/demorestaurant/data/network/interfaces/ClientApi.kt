/*
 * Declares the Retrofit contract for the client app's backend. Each method maps one endpoint,
 * resolved against the base URL of the Retrofit instance, to a response model that the configured
 * converter fills. Every method takes a header map first and a current_time value, so callers
 * build both for each request. Other data goes out as query parameters on GET, as form fields on
 * POST, or as parts in the one multipart upload. Suspend, RxJava Single and Call styles coexist,
 * and several endpoints exist in two styles, so a server contract change may need edits to more
 * than one method.
 */
package com.veltalix.demorestaurant.data.network.interfaces

import com.veltalix.demorestaurant.data.network.response.ClientBalancesResponse
import com.veltalix.demorestaurant.data.network.response.ClientHistoryAddressesResponse
import com.veltalix.demorestaurant.data.network.response.ClientOwnAddressResponse
import com.veltalix.demorestaurant.data.network.response.ClientProfileResponse
import com.veltalix.demorestaurant.data.network.response.CostingOrderResponse
import com.veltalix.demorestaurant.data.network.response.GetCarsResponse
import com.veltalix.demorestaurant.data.network.response.SendSmsPasswordNewResponse
import com.veltalix.demorestaurant.data.network.response.boats.BoatsForOrderResponse
import com.veltalix.demorestaurant.data.network.response.boats.GetBoatResponse
import com.veltalix.demorestaurant.data.network.response.boats.GetDockResponse
import com.veltalix.demorestaurant.data.network.response.boats.GetMapObjectsResponse
import com.veltalix.demorestaurant.data.network.response.cars.AccessibleCarsResponse
import com.veltalix.demorestaurant.data.network.response.order.CreateOrderResponse
import com.veltalix.demorestaurant.data.network.response.order.OrderInfoResponse
import com.veltalix.demorestaurant.data.network.response.order.OrderListResponse
import com.veltalix.demorestaurant.data.network.response.order.OrderRatingResponse
import com.veltalix.demorestaurant.data.network.response.order.PrepareOrderResponse
import com.veltalix.demorestaurant.data.network.response.order.RejectOrderResponse
import com.veltalix.demorestaurant.data.network.response.order.UpdateOrderResponse
import com.veltalix.demorestaurant.data.network.response.order.UpdateOrderResponseResult
import com.veltalix.demorestaurant.data.network.response.order.WorkerTipsResponse
import com.veltalix.demorestaurant.data.network.response.order.chat.OrderChatListResponse
import com.veltalix.demorestaurant.data.network.response.order.chat.SendOrderChatMessageResponse
import com.veltalix.demorestaurant.data.network.response.order.price_offering.OfferWorkerListResponse
import com.veltalix.demorestaurant.data.network.response.order.price_offering.UpdateWorkerOfferResponse
import com.veltalix.demorestaurant.data.network.response.order.price_offering.UpdateWorkerOfferResponseResult
import com.veltalix.demorestaurant.data.network.response.profile.CardListResponse
import com.veltalix.demorestaurant.data.network.response.profile.CheckBankCardResponse
import com.veltalix.demorestaurant.data.network.response.profile.CreateCardResponse
import com.veltalix.demorestaurant.data.network.response.profile.DeleteCardResponse
import com.veltalix.demorestaurant.data.network.response.profile.GetRefillPersonalResponse
import com.veltalix.demorestaurant.data.network.response.profile.UpdateProfileResponse
import com.veltalix.demorestaurant.data.network.response.profile.addresses.ClientOwnAddressUpdateResponse
import com.veltalix.demorestaurant.data.network.response.profile.delete_profile.DeleteProfileResponse
import com.veltalix.demorestaurant.data.network.response.shop.GetProductOffersResponse
import com.veltalix.demorestaurant.data.network.response.shop.ProviderItemResponse
import com.veltalix.demorestaurant.data.network.response.shop.ProviderItemsResponse
import com.veltalix.demorestaurant.data.network.response.shop.ProviderNewsListResponse
import com.veltalix.demorestaurant.data.network.response.shop.ProviderNewsResponse
import com.veltalix.demorestaurant.data.network.response.shop.ProviderSectionResponse
import com.veltalix.demorestaurant.data.network.response.shop.ProvidersResponse
import com.veltalix.demorestaurant.data.network.response.shop.SearchProductListResponse
import com.veltalix.demorestaurant.data.network.response.shop.SpecializationResponse
import com.veltalix.demorestaurant.data.network.response.tenant.CallbackToWorkerResponse
import com.veltalix.demorestaurant.data.network.response.tenant.CompanyInfoResponse
import com.veltalix.demorestaurant.data.network.response.tenant.DownloadLinksResponse
import com.veltalix.demorestaurant.data.network.response.tenant.GetStoryListResponse
import com.veltalix.demorestaurant.data.network.response.tenant.PingResponse
import com.veltalix.demorestaurant.data.network.response.tenant.ReferralListResponse
import com.veltalix.demorestaurant.data.network.response.tenant.SettingsResponse
import com.veltalix.demorestaurant.data.network.response.tenant.TenantCityResult
import com.veltalix.demorestaurant.data.network.response.tenant.UpdatePushTokenResponse
import com.veltalix.demorestaurant.data.network.response.tenant.auth.SendPhoneResponse
import com.veltalix.demorestaurant.data.network.response.tenant.bonuses.ActivateReferralSystemResponse
import com.veltalix.demorestaurant.data.network.response.tenant.bonuses.ReferralSystemResponse
import com.veltalix.demorestaurant.data.network.response.tenant.info_pages.AgreementPageResponse
import com.veltalix.demorestaurant.data.network.response.tenant.info_pages.ConfidentialPageResponse
import com.veltalix.demorestaurant.data.network.response.tenant.tariff.TariffGroupListResponse
import com.veltalix.demorestaurant.data.network.response.tenant.tariff.TariffListResponse
import com.veltalix.demorestaurant.data.network.response.trip.AddClientToTripResponse
import com.veltalix.demorestaurant.data.network.response.trip.RejectTripResponse
import com.veltalix.demorestaurant.data.network.response.trip.TripInfoResponse
import com.veltalix.demorestaurant.data.network.response.trip.TripsListResponse

import io.reactivex.Single

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface ClientApi {

    /**
     * Needs nothing but headers and a time value, with no city id or phone. Suspend methods like
     * this return the parsed body directly and throw on transport or non-2xx failures, so callers
     * need their own try/catch.
     */
    @GET("get_tenant_city_list")
    suspend fun getTenantCityList(
        @HeaderMap headers: Map<String, String>,
        @Query("current_time") currentTime: String
    ): TenantCityResult

    /**
     * Takes the same inputs as the city-list and settings calls. It differs from them only in the
     * path and in the response model the body is parsed into.
     */
    @GET("ping")
    suspend fun getPing(
        @HeaderMap headers: Map<String, String>,
        @Query("current_time") currentTime: String
    ): PingResponse

    /**
     * Like the other suspend getters, it runs in the caller's coroutine, so cancelling that
     * coroutine also cancels the HTTP call.
     */
    @GET("settings")
    suspend fun getSettings(
        @HeaderMap headers: Map<String, String>,
        @Query("current_time") currentTime: String
    ): SettingsResponse

    /**
     * Posts to the same send_password path as sendPhone below. This variant sends only city_id,
     * current_time and phone, without the service_push and uuid fields the Single variant adds.
     */
    @FormUrlEncoded
    @POST("send_password")
    suspend fun sendPhoneAsync(
        @HeaderMap headers: Map<String, String>,
        @Field("city_id") cityId: String,
        @Field("current_time") currentTime: String,
        @Field("phone") phone: String
    ): SendPhoneResponse

    /**
     * Posts to accept_password like sendSmsCode further down, but without service_push and uuid.
     * Every field here is non-null, so referral_code is always present in the form body.
     */
    @FormUrlEncoded
    @POST("accept_password")
    suspend fun sendSmsCodeAsync(
        @HeaderMap headers: Map<String, String>,
        @Field("city_id") cityId: String,
        @Field("current_time") currentTime: String,
        @Field("device_token") deviceToken: String,
        @Field("password") password: String,
        @Field("phone") phone: String,
        @Field("referral_code") referralCode: String
    ): SendSmsPasswordNewResponse

    /**
     * Suspend twin of getClientProfile further down. Both use the same query keys and response
     * model, so a change to the profile contract has to be made in both.
     */
    @GET("get_client_profile")
    suspend fun getClientProfileAsync(
        @HeaderMap headers: Map<String, String>,
        @Query("current_time") currentTime: String,
        @Query("phone") phone: String
    ): ClientProfileResponse

    /**
     * Although the name begins with get, this is a form POST that identifies the profile by
     * client_id alone, besides the headers.
     */
    @FormUrlEncoded
    @POST("delete_client_profile")
    suspend fun getResponseToDeletion(
        @HeaderMap headers: Map<String, String>,
        @Field("client_id") clientId: String,
        @Field("current_time") currentTime: String
    ): DeleteProfileResponse

    /**
     * Form-encoded version of update_client_profile. When corp_address, corp_inn or corp_name is
     * null, that key is left out of the body entirely rather than sent empty. All other fields,
     * including both phones and passport_number, are always sent. The multipart updateProfile at
     * the end of the interface hits the same path with fewer fields and an optional file.
     */
    @FormUrlEncoded
    @POST("update_client_profile")
    suspend fun updateProfileOrganization(
        @HeaderMap headers: Map<String, String>,
        @Field("client_id") clientId: String,
        @Field("corp_address") companyAddress: String?,
        @Field("corp_inn") companyInn: String?,
        @Field("corp_name") companyName: String?,
        @Field("current_time") currentTime: String,
        @Field("email") email: String,
        @Field("name") name: String,
        @Field("new_phone") newPhone: String,
        @Field("old_phone") oldPhone: String,
        @Field("passport_number") passport: String,
        @Field("surname") surname: String
    ): UpdateProfileResponse

    /**
     * update_external_data is a nullable String. Passing null leaves the parameter out of the URL,
     * and any non-null value is sent exactly as the caller formats it.
     */
    @GET("get_client_balance")
    suspend fun getClientBalance(
        @HeaderMap headers: Map<String, String>,
        @Query("city_id") cityId: String,
        @Query("current_time") currentTime: String,
        @Query("phone") phone: String,
        @Query("update_external_data") isUpdate: String?
    ): ClientBalancesResponse

    /**
     * Sends a chat message tied to order_id. The reply is parsed as SendOrderChatMessageResponse,
     * while getOrderChatList below reads the message history.
     */
    @FormUrlEncoded
    @POST("send_order_message")
    suspend fun sendOrderChatMessage(
        @HeaderMap headers: Map<String, String>,
        @Field("current_time") currentTime: String,
        @Field("order_id") order_id: String,
        @Field("text") text: String
    ): SendOrderChatMessageResponse

    /**
     * page is a String, so the caller converts the page number itself. Pagination only moves
     * forward if the caller increments it between calls.
     */
    @GET("get_order_messages")
    suspend fun getOrderChatList(
        @HeaderMap headers: Map<String, String>,
        @Query("current_time") currentTime: String,
        @Query("page") page: String,
        @Query("order_id") order_id: String
    ): OrderChatListResponse

    /**
     * The service_push field takes its value from the serverType parameter, and push_token from
     * token. The sendPhone and sendSmsCode methods also send service_push and uuid.
     */
    @FormUrlEncoded
    @POST("update_push_token")
    suspend fun updatePushToken(
        @HeaderMap headers: Map<String, String>,
        @Field("city_id") cityId: String,
        @Field("current_time") currentTime: String,
        @Field("device_name") deviceName: String,
        @Field("push_token") token: String,
        @Field("service_push") serverType: String,
        @Field("uuid") uuid: String,
    ): UpdatePushTokenResponse

    /**
     * sum is a String, so the amount's format, such as decimal separator and precision, is decided
     * entirely by the caller before the call.
     */
    @FormUrlEncoded
    @POST("get_refill_link")
    suspend fun getRefillPersonalLink(
        @HeaderMap headers: Map<String, String>,
        @Field("client_id") clientId : String,
        @Field("current_time") currentTime : String,
        @Field("sum") sum: String
        ): GetRefillPersonalResponse


    /**
     * From here on most methods return RxJava Single. These do nothing until subscribed and need
     * an RxJava call adapter factory registered on the Retrofit builder. The referral_id field is
     * filled from the parameter named promo.
     */
    @FormUrlEncoded
    @POST("activate_referral_system")
    fun activateReferralSystem(
        @HeaderMap headers: Map<String, String>,
        @Field("current_time") currentTime: String,
        @Field("phone") phone: String,
        @Field("referral_id") promo: String
    ): Single<ActivateReferralSystemResponse>

    /**
     * Sends the code as entered, together with phone. The response type is ReferralSystemResponse,
     * not the activation response used by activateReferralSystem above.
     */
    @FormUrlEncoded
    @POST("activate_referral_system_code")
    fun activateReferralSystemCode(
        @HeaderMap headers: Map<String, String>,
        @Field("code") code: String,
        @Field("current_time") currentTime: String,
        @Field("phone") phone: String
    ): Single<ReferralSystemResponse>

    /**
     * client_data and taxi_client_data are plain strings, so any structure inside them has to be
     * serialized by the caller before the call.
     */
    @FormUrlEncoded
    @POST("add_trip_client")
    fun addTripClient(
        @HeaderMap headers: Map<String, String>,
        @Field("client_data") clientData: String,
        @Field("client_id") clientId: String,
        @Field("current_time") currentTime: String,
        @Field("taxi_client_data") taxiData: String
    ): Single<AddClientToTripResponse>

    /**
     * Sends client_id, order_id and phone together. All four fields are non-null strings, so each
     * appears in the body on every call.
     */
    @FormUrlEncoded
    @POST("check_client_card")
    fun checkCardBinding(
        @HeaderMap headers: Map<String, String>,
        @Field("client_id") clientId: String,
        @Field("current_time") currentTime: String,
        @Field("order_id") orderId: String,
        @Field("phone") phone: String
    ): Single<CheckBankCardResponse>

    @FormUrlEncoded
    @POST("costing_order")
    fun costingOrder(
        @HeaderMap headers: Map<String, String>,
        @Field("additional_options") additionalOptions: String,
        @Field("address") address: String,
        @Field("city_id") cityId: String,
        @Field("current_time") currentTime: String,
        @Field("need_route_line") needRouteLine: String,
        @Field("order_time") orderTime: String,
        @Field("phone") phone: String,
        @FieldMap tariff: Map<String, String>
    ): Single<CostingOrderResponse>

    /**
     * Takes the same address fields as updateClientOwnAddress except id. lat and lon go out as
     * strings, so the caller controls their precision.
     */
    @FormUrlEncoded
    @POST("create_client_own_address")
    fun createClientOwnAddress(
        @HeaderMap headers: Map<String, String>,
        @Field("apt") apt: String,
        @Field("city") city: String,
        @Field("comment") comment: String,
        @Field("current_time") currentTime: String,
        @Field("house") house: String,
        @Field("housing") housing: String,
        @Field("label") label: String,
        @Field("lat") lat: String,
        @Field("lon") lon: String,
        @Field("phone") phone: String,
        @Field("porch") porch: String,
        @Field("street") street: String,
        @Field("type") type: String
    ): Single<ClientOwnAddressUpdateResponse>

    /**
     * Form POST for a new order. Each nullable field, such as additional_options, bonus_payment,
     * client_offered_price, promo_code, require_prepayment, timeToOrder and unit_quantity, is
     * omitted when null. idempotent_key is required, and it is one of the fields that
     * getOrderPrice, which posts to the same path, does not send. The timeToOrder key is camel
     * case, unlike the rest.
     */
    @FormUrlEncoded
    @POST("create_order")
    fun createOrder(
        @HeaderMap headers: Map<String, String>,
        @Field("additional_options") additionalOptions: String?,
        @Field("address") address: String,
        @Field("bonus_payment") bonusPayment: String?,
        @Field("city_id") cityId: String,
        @Field("client_id") clientId: String,
        @Field("client_offered_price") clientOffered: String?,
        @Field("client_passenger_lastname") passengerLastName: String,
        @Field("client_passenger_name") passengerName: String,
        @Field("client_passenger_phone") passengerPhone: String,
        @Field("client_passenger_secondname") passengerSecondName: String,
        @Field("client_phone") clientPhone: String,
        @Field("comment") comment: String,
        @Field("company_id") companyId: String,
        @Field("current_time") currentTime: String,
        @Field("delivery_info") deliveryInfo: String,
        @Field("device_token") token: String,
        @Field("except_car_models") except: String?,
        @Field("idempotent_key") idempotentKey: String,
        @Field("need_route_line") routeLine: String,
        @Field("order_time") orderTime: String,
        @Field("pan") pan: String,
        @Field("pay_type") payType: String,
        @Field("promo_code") promo: String?,
        @Field("require_prepayment") prepayment: String?,
        @Field("tariff_id") tariffId: String,
        @Field("timeToOrder") timeToOrder: String?,
        @Field("type_request") typeRequest: String,
        @Field("unit_quantity") unitQuantity: String?
    ): Single<CreateOrderResponse>

    /**
     * Sends only client_id, phone and time. The card details themselves are not part of this
     * request.
     */
    @FormUrlEncoded
    @POST("create_client_card")
    fun createPaymentCard(
        @HeaderMap headers: Map<String, String>,
        @Field("client_id") clientId: String,
        @Field("current_time") currentTime: String,
        @Field("phone") phone: String
    ): Single<CreateCardResponse>

    /**
     * The current_time field is filled from the parameter named time. The card is identified by
     * pan together with client_id and phone.
     */
    @FormUrlEncoded
    @POST("delete_client_card")
    fun deleteClientCard(
        @HeaderMap headers: Map<String, String>,
        @Field("client_id") clientId: String,
        @Field("current_time") time: String,
        @Field("pan") pan: String,
        @Field("phone") phone: String
    ): Single<DeleteCardResponse>

    /**
     * The id field is filled from the parameter named clientId. The response model is the same one
     * that the create and update own-address calls return.
     */
    @FormUrlEncoded
    @POST("delete_client_own_address")
    fun deleteClientOwnAddress(
        @HeaderMap headers: Map<String, String>,
        @Field("current_time") currentTime: String,
        @Field("id") clientId: String,
        @Field("phone") phone: String,
    ): Single<ClientOwnAddressUpdateResponse>

    /**
     * Filters by tariff_id. Its response type differs from getCarsRequest below, which returns
     * GetCarsResponse.
     */
    @GET("get_accessible_car_models")
    fun getAccessibleCarModelRequest(
        @HeaderMap headers: Map<String, String>,
        @Query("current_time") currentTime: String,
        @Query("tariff_id") tariffId: String
    ): Single<AccessibleCarsResponse>

    /**
     * Shares its shape with getConfidentialPage, getDownloadLinks and getInfoPage: headers and
     * time only, each parsed into its own page model.
     */
    @GET("get_agreement_page")
    fun getAgreementPage(
        @HeaderMap headers: Map<String, String>,
        @Query("current_time") currentTime: String
    ): Single<AgreementPageResponse>

    /**
     * additional_options and car_class_id are dropped from the query when null. except_car_models
     * is non-null here, although the order calls take it as nullable. Coordinates, radius and
     * worker_position are passed as strings formatted by the caller.
     */
    @GET("get_cars")
    fun getCarsRequest(
        @HeaderMap headers: Map<String, String>,
        @Query("additional_options") additionalOptions: String?,
        @Query("car_class_id") carClassId: String?,
        @Query("city_id") cityId: String,
        @Query("current_time") currentTime: String,
        @Query("except_car_models") excludeCarModels: String,
        @Query("from_lat") fromLat: String,
        @Query("from_lon") fromLon: String,
        @Query("payment") payment: String,
        @Query("radius") radius: String,
        @Query("worker_position") worker_position: String
    ): Single<GetCarsResponse>

    /**
     * date is a free-form string, so its format is whatever the caller builds. boat_id and
     * client_id are both required.
     */
    @GET("get_boat")
    fun getBoat(
        @HeaderMap headers: Map<String, String>,
        @Query("boat_id") boatId: String,
        @Query("client_id") clientId: String,
        @Query("current_time") currentTime: String,
        @Query("date") date: String
    ): Single<GetBoatResponse>

    /**
     * Suspend call in which the car_class_id query key takes its value from worker_type_id and
     * tariff_id from tariff_id.
     */
    @GET("get_boats_for_order")
    suspend fun getBoatsForOrder(
            @HeaderMap headers: Map<String, String>,
            @Query("car_class_id") worker_type_id: String,
            @Query("current_time") current_time: String,
            @Query("lat") lat: String,
            @Query("lon") lon: String,
            @Query("tariff_id") tariff_id: String,
    ): BoatsForOrderResponse

    /**
     * Requires client_id and phone together. The card list shows the pan values that createOrder,
     * deleteClientCard and updateOrder take.
     */
    @GET("get_client_cards")
    fun getClientCardList(
        @HeaderMap headers: Map<String, String>,
        @Query("client_id") clientId: String,
        @Query("current_time") currentTime: String,
        @Query("phone") phone: String
    ): Single<CardListResponse>

    /**
     * History addresses are filtered by city_id, while getClientOwnAddresses below sends only
     * phone.
     */
    @GET("get_client_history_address")
    fun getClientHistoryAddress(
        @HeaderMap headers: Map<String, String>,
        @Query("city_id") cityId: String,
        @Query("current_time") currentTime: String,
        @Query("phone") phone: String
    ): Single<ClientHistoryAddressesResponse>

    @GET("get_client_own_addresses")
    fun getClientOwnAddresses(
        @HeaderMap headers: Map<String, String>,
        @Query("current_time") currentTime: String,
        @Query("phone") phone: String
    ): Single<ClientOwnAddressResponse>

    /**
     * Single twin of getClientProfileAsync. The request is identical and only the calling style
     * differs.
     */
    @GET("get_client_profile")
    fun getClientProfile(
        @HeaderMap headers: Map<String, String>,
        @Query("current_time") currentTime: String,
        @Query("phone") phone: String
    ): Single<ClientProfileResponse>

    @GET("get_confidential_page")
    fun getConfidentialPage(
        @HeaderMap headers: Map<String, String>,
        @Query("current_time") currentTime: String
    ): Single<ConfidentialPageResponse>

    @GET("get_download_links")
    fun getDownloadLinks(
        @HeaderMap headers: Map<String, String>,
        @Query("current_time") currentTime: String
    ): Single<DownloadLinksResponse>

    /**
     * Suspend lookup that sends only dock_id besides the headers and time.
     */
    @GET("get_dock")
    suspend fun getDock(
            @HeaderMap headers: Map<String, String>,
            @Query("current_time") current_time: String,
            @Query("dock_id") dock_id: String,
    ): GetDockResponse

    @GET("get_info_page")
    fun getInfoPage(
        @HeaderMap headers: Map<String, String>,
        @Query("current_time") currentTime: String
    ): Single<CompanyInfoResponse>

    /**
     * Fetches a single item by item_id. For a text search within one provider, use searchItems.
     */
    @GET("get_item")
    fun getItem(
        @HeaderMap headers: Map<String, String>,
        @Query("current_time") currentTime: String,
        @Query("item_id") itemId: String
    ): Single<ProviderItemResponse>

    /**
     * Lists map objects for city_id. Boats and docks are fetched one at a time through getBoat and
     * getDock.
     */
    @GET("get_map_objects")
    fun getMapObjectsRequest(
        @HeaderMap headers: Map<String, String>,
        @Query("city_id") cityId: String,
        @Query("current_time") currentTime: String
    ): Single<GetMapObjectsResponse>

    /**
     * Uses GET with order_id as a query parameter, so the id is visible in the URL rather than in
     * a form body.
     */
    @GET("callback_to_worker")
    fun getCallbackToWorker(
        @HeaderMap headers: Map<String, String>,
        @Query("current_time") currentTime: String,
        @Query("order_id") orderId: String
    ): Single<CallbackToWorkerResponse>

    /**
     * Lists the worker responses for order_id. A chosen response is then identified to
     * updateOrderOfferResponse by its worker_response_uuid.
     */
    @GET("offer_order_worker_responses")
    fun getOfferOrderResponses(
        @HeaderMap headers: Map<String, String>,
        @Query("current_time") currentTime: String,
        @Query("order_id") orderId: String
    ): Single<OfferWorkerListResponse>

    /**
     * page_size is the only nullable parameter, so it is the only one that can be left out. The
     * need_* flags, dates and status_group are strings sent exactly as the caller formats them.
     */
    @GET("get_orders_list")
    fun getOrderList(
        @HeaderMap headers: Map<String, String>,
        @Query("client_id") clientId: String,
        @Query("client_phone") clientPhone: String,
        @Query("current_time") currentTime: String,
        @Query("end_date") endDate: String,
        @Query("need_car_photo") needCarPhoto: String,
        @Query("need_driver_photo") needDriverPhotoUrl: String,
        @Query("need_route_line") needRouteLine: String,
        @Query("page") page: String,
        @Query("page_size") pageSize: String?,
        @Query("route_polyline") routePolyline: String,
        @Query("start_date") startDate: String,
        @Query("status_group") statusGroup: String,
        @Query("time_type") timeType: String
    ): Single<OrderListResponse>

    /**
     * The three need_* flags mirror those of getOrderList, so the order info and order list
     * requests can ask for the same extras.
     */
    @GET("get_order_info")
    fun getOrderInfo(
        @HeaderMap headers: Map<String, String>,
        @Query("current_time") currentTime: String,
        @Query("need_car_photo") needCarPhoto: String,
        @Query("need_driver_photo") needDriverPhoto: String,
        @Query("need_route_line") needRouteLine: String,
        @Query("order_id") orderId: String
    ): Single<OrderInfoResponse>

    /**
     * Posts to the same create_order path as createOrder but parses the reply as
     * PrepareOrderResponse. It does not send client_offered_price, idempotent_key or
     * require_prepayment. Any change to create_order fields needs to be checked in both methods.
     */
    @FormUrlEncoded
    @POST("create_order")
    fun getOrderPrice(
        @HeaderMap headers: Map<String, String>,
        @Field("additional_options") additional: String?,
        @Field("address") address: String,
        @Field("bonus_payment") bonusPayment: String?,
        @Field("city_id") cityId: String,
        @Field("client_id") clientId: String,
        @Field("client_passenger_lastname") passengerLastName: String,
        @Field("client_passenger_name") passengerName: String,
        @Field("client_passenger_phone") passengerPhone: String,
        @Field("client_passenger_secondname") clientPassengerSecondName: String,
        @Field(
            "client_phone"
        ) clientPhone: String,
        @Field("comment") comment: String,
        @Field("company_id") company: String,
        @Field("current_time") currentTime: String,
        @Field("delivery_info") deliveryInfo: String,
        @Field("device_token") token: String,
        @Field("except_car_models") except: String?,
        @Field("need_route_line") needRouteLine: String,
        @Field("order_time") orderTime: String,
        @Field("pan") pan: String,
        @Field("pay_type") payType: String,
        @Field("promo_code") promo: String?,
        @Field("tariff_id") tariffId: String,
        @Field("timeToOrder") timeToOrder: String?,
        @Field("type_request") typeRequest: String,
        @Field("unit_quantity") unitQuantity: String?
    ): Single<PrepareOrderResponse>

    /**
     * The query key is the literal filter[type], which getTripList's plain type key does not
     * match. Retrofit encodes it when it builds the URL.
     */
    @GET("get_own_trips_list")
    fun getOwnTripList(
        @HeaderMap headers: Map<String, String>,
        @Query("client_id") clientId: String,
        @Query("current_time") currentTime: String,
        @Query("filter[type]") type: String
    ): Single<TripsListResponse>

    /**
     * address_id and provider_id are nullable, so passing null for either removes that filter from
     * the query.
     */
    @GET("get_product_offers")
    suspend fun getProductOffers(
            @HeaderMap headers: Map<String, String>,
            @Query("address_id") address_id: String?,
            @Query("city_id") city_id: String,
            @Query("current_time") current_time: String,
            @Query("provider_id") provider_id: String?,
    ): GetProductOffersResponse

    /**
     * A null section_id leaves the parameter out, so the request is then scoped by provider_id
     * alone.
     */
    @GET("get_provider_items")
    fun getProviderItems(
        @HeaderMap headers: Map<String, String>,
        @Query("current_time") currentTime: String,
        @Query("provider_id") providerId: String,
        @Query("section_id") sectionId: String?
    ): Single<ProviderItemsResponse>

    /**
     * Sends only provider_id beyond the common arguments.
     */
    @GET("get_provider_sections")
    fun getProviderSections(
        @HeaderMap headers: Map<String, String>,
        @Query("current_time") currentTime: String,
        @Query("provider_id") providerId: String
    ): Single<ProviderSectionResponse>

    /**
     * Single twin of getProvidersAsync, with the same keys. The three id filters are optional and
     * are dropped when null.
     */
    @GET("get_providers")
    fun getProviders(
        @HeaderMap headers: Map<String, String>,
        @Query("city_id") cityId: String,
        @Query("current_time") currentTime: String,
        @Query("page") page: String,
        @Query("provider_id") providerId: String?,
        @Query("specialization_id") specializationId: String?,
        @Query("tariff_id") tariffId: String?
    ): Single<ProvidersResponse>

    /**
     * Here page is non-null. In getNewsAsync, the Call variant just below, page is nullable, so
     * that variant can omit it.
     */
    @GET("get_news")
    fun getNews(
        @HeaderMap headers: Map<String, String>,
        @Query("city_id") cityId: String,
        @Query("current_time") currentTime: String,
        @Query("page") page: String,
        @Query("type") type: String?
    ): Single<ProviderNewsListResponse>

    /**
     * Returns a Retrofit Call, which does nothing until execute or enqueue is called. A Call runs
     * only once, so a retry needs clone().
     */
    @GET("get_news")
    fun getNewsAsync(
        @HeaderMap headers: Map<String, String>,
        @Query("city_id") cityId: String,
        @Query("current_time") currentTime: String,
        @Query("page") page: String?,
        @Query("type") type: String?
    ): Call<ProviderNewsListResponse>

    /**
     * newsId is placed into the path in place of {id}. For example, "7" gives get_news/7. Retrofit
     * percent-encodes the value, so a slash in the id does not create an extra path segment.
     */
    @GET("get_news/{id}")
    fun getSingleNews(
        @HeaderMap headers: Map<String, String>,
        @Path("id") newsId: String,
        @Query("city_id") cityId: String,
        @Query("current_time") currentTime: String
    ): Single<ProviderNewsResponse>

    /**
     * Suspend counterpart of getProviders, parsed into the same ProvidersResponse.
     */
    @GET("get_providers")
    suspend fun getProvidersAsync(
        @HeaderMap headers: Map<String, String>,
        @Query("city_id") cityId: String,
        @Query("current_time") currentTime: String,
        @Query("page") page: String,
        @Query("provider_id") providerId: String?,
        @Query("specialization_id") specializationId: String?,
        @Query("tariff_id") tariffId: String?
    ): ProvidersResponse

    /**
     * Suspend variant of getSpecializations. Its query keys are identical to that method's, so
     * both build the same URL.
     */
    @GET("get_specializations")
    suspend fun getSpecializationsRequest(
            @HeaderMap headers: Map<String, String>,
            @Query("city_id") city_id: String,
            @Query("current_time") current_time: String,
            @Query("page") page: String,
    ): SpecializationResponse

    /**
     * Single variant of the same specializations request. The response is parsed into the same
     * SpecializationResponse.
     */
    @GET("get_specializations")
    fun getSpecializations(
        @HeaderMap headers: Map<String, String>,
        @Query("city_id") city_id: String,
        @Query("current_time") current_time: String,
        @Query("page") page: String,
    ): Single<SpecializationResponse>

    /**
     * Requires city_id. It returns tariff groups, while getTariffList returns the tariffs
     * themselves.
     */
    @GET("get_tariff_groups_list")
    fun getTariffGroupList(
        @HeaderMap headers: Map<String, String>,
        @Query("city_id") cityId: String,
        @Query("current_time") currentTime: String
    ): Single<TariffGroupListResponse>

    /**
     * phone is nullable. When it is null the list is requested for city_id alone.
     */
    @GET("get_tariffs_list")
    fun getTariffList(
        @HeaderMap headers: Map<String, String>,
        @Query("city_id") cityId: String,
        @Query("current_time") currentTime: String,
        @Query("phone") phone: String?
    ): Single<TariffListResponse>

    /**
     * Call-returning twin of getTariffList with the same keys, for callers that execute or enqueue
     * the request themselves.
     */
    @GET("get_tariffs_list")
    fun getTariffListRequest(
        @HeaderMap headers: Map<String, String>,
        @Query("city_id") cityId: String,
        @Query("current_time") currentTime: String,
        @Query("phone") phone: String?
    ): Call<TariffListResponse>

    /**
     * client_id is nullable and dropped when null, while tenant_id and trip_id are always sent.
     */
    @GET("get_trip_info")
    fun getTripInfo(
        @HeaderMap headers: Map<String, String>,
        @Query("client_id") clientId: String?,
        @Query("current_time") currentTime: String,
        @Query("tenant_id") tenantId: String,
        @Query("trip_id") tripId: String
    ): Single<TripInfoResponse>

    /**
     * Suspend fetch keyed by city_id only.
     */
    @GET("get_story_list")
    suspend fun getStoryListRequest(
            @HeaderMap headers: Map<String, String>,
            @Query("city_id") cityId: String,
            @Query("current_time") currentTime: String
    ): GetStoryListResponse

    /**
     * Sends tenant_id and a plain type key. getOwnTripList uses filter[type] and has no tenant_id.
     */
    @GET("get_trips_list")
    fun getTripList(
        @HeaderMap headers: Map<String, String>,
        @Query("client_id") clientId: String,
        @Query("current_time") currentTime: String,
        @Query("tenant_id") tenantId: String,
        @Query("type") type: String
    ): Single<TripsListResponse>

    /**
     * Identified by phone alone. Activation goes through activateReferralSystem or
     * activateReferralSystemCode.
     */
    @GET("get_referral_system_list")
    fun getReferralSystemList(
        @HeaderMap headers: Map<String, String>,
        @Query("current_time") currentTime: String,
        @Query("phone") phone: String
    ): Single<ReferralListResponse>

    /**
     * comment is nullable and left out of the body when null. status_id is always required.
     */
    @FormUrlEncoded
    @POST("reject_order")
    fun rejectOrder(
        @HeaderMap headers: Map<String, String>,
        @Field("comment") comment: String?,
        @Field("current_time") currentTime: String,
        @Field("order_id") orderId: String,
        @Field("status_id") statusId: String
    ): Single<RejectOrderResponse>


    /**
     * Polls by request_id, which is separate from the order_id and worker_response_uuid sent by
     * updateOrderOfferResponse.
     */
    @GET("update_order_offer_response_result")
    fun updateOrderOfferResponseResult(
        @HeaderMap headers: Map<String, String>,
        @Query("current_time") currentTime: String,
        @Query("phone") phone: String,
        @Query("request_id") requestId: String
    ): Single<UpdateWorkerOfferResponseResult>

    /**
     * A GET whose status and worker_response_uuid travel in the query string. The outcome is read
     * through updateOrderOfferResponseResult.
     */
    @GET("update_order_offer_response")
    fun updateOrderOfferResponse(
        @HeaderMap headers: Map<String, String>,
        @Query("current_time") currentTime: String,
        @Query("order_id") orderId: String,
        @Query("phone") phone: String,
        @Query("status") status: String,
        @Query("worker_response_uuid") responseUUID: String
    ): Single<UpdateWorkerOfferResponse>

    /**
     * The update_id query key takes its value from the parameter named requestId. This is the
     * result lookup paired with the update_order POST below.
     */
    @GET("update_order_result")
    fun updateOrderResult(
        @HeaderMap headers: Map<String, String>,
        @Query("current_time") currentTime: String,
        @Query("phone") phone: String,
        @Query("update_id") requestId: String
    ): Single<UpdateOrderResponseResult>


    /**
     * Identified by client_id and trip_id together.
     */
    @FormUrlEncoded
    @POST("reject_trip")
    fun rejectTrip(
        @HeaderMap headers: Map<String, String>,
        @Field("client_id") clientId: String,
        @Field("current_time") currentTime: String,
        @Field("trip_id") tripId: String
    ): Single<RejectTripResponse>

    /**
     * searchString is URL-encoded by Retrofit as the search value, so spaces and symbols can be
     * passed raw.
     */
    @GET("search_items")
    fun searchItems(
        @HeaderMap headers: Map<String, String>,
        @Query("current_time") currentTime: String,
        @Query("page") page: String,
        @Query("provider_id") providerId: String,
        @Query("search") searchString: String
    ): Single<SearchProductListResponse>

    /**
     * Single variant of send_password. Unlike sendPhoneAsync, it also sends service_push from
     * serviceToken and uuid.
     */
    @FormUrlEncoded
    @POST("send_password")
    fun sendPhone(
        @HeaderMap headers: Map<String, String>,
        @Field("city_id") cityId: String,
        @Field("current_time") currentTime: String,
        @Field("phone") phone: String,
        @Field("service_push") serviceToken: String,
        @Field("uuid") uuid: String
    ): Single<SendPhoneResponse>

    /**
     * Single variant of accept_password with the extra service_push and uuid fields. Every field
     * is non-null, so all nine form keys are always posted.
     */
    @FormUrlEncoded
    @POST("accept_password")
    fun sendSmsCode(
        @HeaderMap headers: Map<String, String>,
        @Field("city_id") cityId: String,
        @Field("current_time") currentTime: String,
        @Field("device_token") deviceToken: String,
        @Field("password") password: String,
        @Field("phone") phone: String,
        @Field("referral_code") referralCode: String,
        @Field("service_push") serviceToken: String,
        @Field("uuid") uuid: String
    ): Single<SendSmsPasswordNewResponse>

    /**
     * grade is a String, so the caller chooses its textual form, such as "5".
     */
    @FormUrlEncoded
    @POST("send_response")
    fun sendResponse(
        @HeaderMap headers: Map<String, String>,
        @Field("current_time") currentTime: String,
        @Field("grade") grade: String,
        @Field("order_id") orderId: String,
        @Field("text") text: String
    ): Single<OrderRatingResponse>

    /**
     * type and value are both strings, and the server decides how value is read for a given type.
     */
    @FormUrlEncoded
    @POST("tip_for_worker")
    fun sendTipsForWorker(
        @HeaderMap headers: Map<String, String>,
        @Field("client_id") clientId: String,
        @Field("client_phone") clientPhone: String,
        @Field("current_time") currentTime: String,
        @Field("order_id") orderId: String,
        @Field("type") type: String,
        @Field("value") value: String
    ): Single<WorkerTipsResponse>

    /**
     * Same fields as createClientOwnAddress plus id, which selects the address to overwrite. All
     * fields are required, so a partial update still has to resend every value.
     */
    @FormUrlEncoded
    @POST("update_client_own_address")
    fun updateClientOwnAddress(
        @HeaderMap headers: Map<String, String>,
        @Field("apt") apt: String,
        @Field("city") city: String,
        @Field("comment") comment: String,
        @Field("current_time") currentTime: String,
        @Field("house") house: String,
        @Field("housing") housing: String,
        @Field("id") id: String,
        @Field("label") label: String,
        @Field("lat") lat: String,
        @Field("lon") lon: String,
        @Field("phone") phone: String,
        @Field("porch") porch: String,
        @Field("street") street: String,
        @Field("type") type: String
    ): Single<ClientOwnAddressUpdateResponse>

    /**
     * The payment field is filled from paymentType. client_offered_price is the only optional
     * field and is left out when null. The result of this update is looked up through
     * updateOrderResult.
     */
    @FormUrlEncoded
    @POST("update_order")
    fun updateOrder(
        @HeaderMap headers: Map<String, String>,
        @Field("address") address: String,
        @Field("client_offered_price") offeredPrice: String?,
        @Field("company_id") companyId: String,
        @Field("current_time") currentTime: String,
        @Field("order_id") orderId: String,
        @Field("pan") pan: String,
        @Field("payment") paymentType: String,
        @Field(
            "phone"
        ) phone: String
    ): Single<UpdateOrderResponse>

    /**
     * Multipart form of update_client_profile. Each RequestBody carries the media type the caller
     * gave it. avatarFile has no part name in its annotation, so the MultipartBody.Part must be
     * built with its own name and filename. A null avatar leaves that part out. Parts go out in
     * parameter order.
     */
    @Multipart
    @POST("update_client_profile")
    fun updateProfile(
        @HeaderMap headers: Map<String, String>,
        @Part("client_id") clientId: RequestBody,
        @Part("current_time") currentTime: RequestBody,
        @Part("email") email: RequestBody,
        @Part("name") name: RequestBody,
        @Part("new_phone") newPhone: RequestBody,
        @Part("old_phone") oldPhone: RequestBody,
        @Part avatarFile: MultipartBody.Part?,
        @Part("surname") surname: RequestBody
    ): Single<UpdateProfileResponse>
}
