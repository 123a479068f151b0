// Retrofit contract of the geo service (base URL https://geo.platform.example/v1/), written from the
// callers in GeoRepositoryImpl; the stand-in server in stubs/server answers it (it is not the real service).
package com.veltalix.demorestaurant.data.network.interfaces

import com.veltalix.demorestaurant.data.network.response.geo.AutocompleteResponse
import com.veltalix.demorestaurant.data.network.response.geo.DistanceMatrixResponse
import com.veltalix.demorestaurant.data.network.response.geo.ReverseResponse
import com.veltalix.demorestaurant.data.network.response.geo.SearchResponse

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Geo lookups. Every call carries the tenant, the city and the app type, plus a signature of the
 * other parameters in the hash query (see HashMD5.getSignature in the callers). Paths are relative
 * to the base URL, so they must not start with a slash.
 */
interface ClientGeoApi {

    /**
     * Addresses nearest to a point, at most [size] of them within [radius] kilometres. Called with
     * the city id first and every other argument by name.
     */
    @GET("reverse")
    fun getReverse(
        @Query("city_id") cityId: String,
        @Query("format") format: String,
        @Query("hash") hashtag: String,
        @Query("lang") lang: String,
        @Query("point.lat") latitude: String,
        @Query("point.lon") longitude: String,
        @Query("radius") radius: String,
        @Query("show_poi") showPoi: String,
        @Query("size") size: String,
        @Query("tenant_id") tenantId: String,
        @Query("type_app") type: String
    ): Single<ReverseResponse>

    /**
     * Suggestions for typed text near a focus point. Called positionally in this order.
     */
    @GET("autocomplete")
    fun getAutoCompleteResult(
        @Query("city_id") cityId: String,
        @Query("focus.point.lat") focusLat: String,
        @Query("focus.point.lon") focusLon: String,
        @Query("format") format: String,
        @Query("hash") hashtag: String,
        @Query("lang") lang: String,
        @Query("show_poi") showPoi: String,
        @Query("tenant_id") tenantId: String,
        @Query("text") text: String,
        @Query("type_app") typeApp: String,
        @Query("radius") radius: String
    ): Single<AutocompleteResponse>

    /**
     * Full-text search near a focus point; like autocomplete but without a radius.
     */
    @GET("search")
    fun getSearchResult(
        @Query("city_id") cityId: String,
        @Query("focus.point.lat") focusLat: String,
        @Query("focus.point.lon") focusLon: String,
        @Query("format") format: String,
        @Query("hash") hashtag: String,
        @Query("lang") lang: String,
        @Query("show_poi") showPoi: String,
        @Query("tenant_id") tenantId: String,
        @Query("text") text: String,
        @Query("type_app") typeApp: String
    ): Single<SearchResponse>

    /**
     * Distance and duration from one origin ("lat,lon") to each destination ("lat,lon;lat,lon").
     * The reply is read by DistanceMatrixDeserializer: results[0] holds one {id, distance, duration}
     * entry per destination.
     */
    @GET("distancematrix")
    fun getDistanceMatrix(
        @Query("city_id") cityId: String,
        @Query("destinations") destinations: String,
        @Query("hash") hashtag: String,
        @Query("origins") origins: String,
        @Query("tenant_id") tenantId: String,
        @Query("type_app") typeApp: String
    ): Single<DistanceMatrixResponse>
}
