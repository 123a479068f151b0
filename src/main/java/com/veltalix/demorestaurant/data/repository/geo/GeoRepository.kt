/*
 * Declares the geo lookups the app needs: reverse geocoding of a point, text autocomplete and
 * search near a point, and a distance matrix from a point to a list of cars, each taking a
 * Profile. Some methods report through a RequestCallbackListener and return nothing. The others
 * return a Single that the caller subscribes to.
 */
package com.veltalix.demorestaurant.data.repository.geo

import com.google.android.gms.maps.model.LatLng
import com.veltalix.demorestaurant.data.model.Car
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.response.geo.DistanceMatrixResponse
import com.veltalix.demorestaurant.data.network.response.geo.ReverseResponse
import com.veltalix.demorestaurant.data.network.response.geo.SearchResponse
import com.veltalix.demorestaurant.data.repository.BaseRepository
import io.reactivex.Single

interface GeoRepository : BaseRepository {

    /**
     * The callback and Single forms of the same reverse lookup take identical inputs, and size is
     * passed through as a string.
     */
    fun getReverseRequest(profile: Profile, latLng: LatLng, size:String, listener: RequestCallbackListener)
    fun getReverseRequest(profile: Profile, latLng: LatLng, size:String):Single<ReverseResponse>

    fun getAutoCompleteResult(profile: Profile,
                              latLng: LatLng,
                              text: String,
                              listener: RequestCallbackListener)

    fun getSearchResult(profile: Profile,
                              latLng: LatLng,
                              text: String):Single<SearchResponse>


    fun getDistanceMatrix(profile: Profile,carList: List<Car>,latLng: LatLng):Single<DistanceMatrixResponse>
}
