/*
 * Builds signed requests to the geo API and runs them through RxJava. Each method puts the query
 * values into a TreeMap, so the keys iterate alphabetically. It signs a LinkedHashMap copy of that
 * map with the profile's apiKey through HashMD5.getSignature, then calls ClientGeoApi with the
 * same values plus that signature as hashtag. Every call works on a new thread and delivers on the
 * Android main thread. Callback methods subscribe here, report through handleResponse and keep the
 * disposable in compositeDisposable; Single methods return the unsubscribed chain.
 */
package com.veltalix.demorestaurant.data.repository.geo

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import com.veltalix.demorestaurant.data.model.Car
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.interfaces.ClientGeoApi
import com.veltalix.demorestaurant.data.network.response.base.BaseGeoResponse
import com.veltalix.demorestaurant.data.network.response.geo.AutocompleteResponse
import com.veltalix.demorestaurant.data.network.response.geo.DistanceMatrixResponse
import com.veltalix.demorestaurant.data.network.response.geo.ReverseResponse
import com.veltalix.demorestaurant.data.network.response.geo.SearchResponse
import com.veltalix.demorestaurant.data.repository.BaseRepositoryImpl
import com.veltalix.demorestaurant.util.HashMD5
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.LinkedHashMap
import java.util.TreeMap

class GeoRepositoryImpl(private val clientGeoApi: ClientGeoApi,
                        private val context:Context) : BaseRepositoryImpl(), GeoRepository {

    override fun getReverseRequest(profile: Profile,latLng: LatLng, size: String, listener: RequestCallbackListener) {
        // The values put here are the ones signed, and each must equal what is passed to
        // getReverse below. If a value is changed in only one place, the signature describes
        // different data from what is sent. The TreeMap sorts the keys, so insertion order has no
        // effect on the signature.
        val params: MutableMap<String, String> = TreeMap()
        params["city_id"] = profile.cityId
        params["format"] = "veltalix"
        params["lang"] = context.resources.configuration.locale.language
        params["point.lat"] = latLng.latitude.toString()
        params["point.lon"] = latLng.longitude.toString()
        params["radius"] = "0.2"
        params["show_poi"] = "0"
        params["size"] = size
        params["tenant_id"] = profile.tenantId
        params["type_app"] = "client"

        // The LinkedHashMap copy keeps the TreeMap's alphabetical order, from city_id to type_app,
        // for getSignature.
        val hMapSignature = HashMD5.getSignature(LinkedHashMap(params), profile.apiKey)

        // Only cityId is positional and the rest are named, so their order here does not matter.
        val disposable = clientGeoApi.getReverse(
            profile.cityId,
            tenantId = profile.tenantId,
            format = "veltalix",
            hashtag = hMapSignature,
            lang = context.resources.configuration.locale.language,
            latitude = latLng.latitude.toString(),
            longitude = latLng.longitude.toString(),
            radius = "0.2",
            size = size,
            showPoi = "0",
            type = "client"
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // Runs when the chain is subscribed, handing the listener this request's
                // Disposable before any result arrives.
                listener.onPreExecute(it)
            }.doFinally {
                // doFinally runs after onSuccess or onError has been delivered, or on disposal, so
                // onPostExecute comes last in every outcome.
                listener.onPostExecute()
            }
            .subscribe({ response -> handleResponse(listener, response) }, { t -> listener.onError(t) })
        // Holds the subscription with the repository's other pending requests so it can be
        // disposed together with them.
        compositeDisposable.add(disposable)
    }

    /**
     * Uses the same parameters and signature as the callback form, but no request is made until
     * the caller subscribes, and the caller owns the resulting Disposable.
     */
    override fun getReverseRequest(profile: Profile,latLng: LatLng, size: String):Single<ReverseResponse> {
        val params: MutableMap<String, String> = TreeMap()
        params["city_id"] = profile.cityId
        params["format"] = "veltalix"
        params["lang"] = context.resources.configuration.locale.language
        params["point.lat"] = latLng.latitude.toString()
        params["point.lon"] = latLng.longitude.toString()
        params["radius"] = "0.2"
        params["show_poi"] = "0"
        params["size"] = size
        params["tenant_id"] = profile.tenantId
        params["type_app"] = "client"

        val hMapSignature = HashMD5.getSignature(LinkedHashMap(params), profile.apiKey)

        return clientGeoApi.getReverse(
            profile.cityId,
            tenantId = profile.tenantId,
            format = "veltalix",
            hashtag = hMapSignature,
            lang = context.resources.configuration.locale.language,
            latitude = latLng.latitude.toString(),
            longitude = latLng.longitude.toString(),
            radius = "0.2",
            size = size,
            showPoi = "0",
            type = "client"
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getAutoCompleteResult(profile: Profile,
                                       latLng: LatLng,
                                       text: String,
                                       listener: RequestCallbackListener) {
        val params: MutableMap<String, String> = TreeMap()
        params["city_id"] = profile.cityId
        params["focus.point.lat"] = latLng.latitude.toString()
        params["focus.point.lon"] = latLng.longitude.toString()
        params["format"] = "veltalix"
        params["lang"] = context.resources.configuration.locale.language
        params["show_poi"] = "0"
        params["tenant_id"] = profile.tenantId
        try {
            // The signed value is the URL-encoded text, so "main st" becomes "main+st", while
            // getAutoCompleteResult below receives the raw text. UTF-8 is a charset every Java
            // platform must support, so the catch is not expected to run. If it did, text would be
            // missing from the signed map.
            params["text"] = URLEncoder.encode(text, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        params["type_app"] = "client"
        // radius is inserted last, but the TreeMap places it between lang and show_poi when
        // signing.
        params["radius"] = "100"

        val hMapSignature = HashMD5.getSignature(LinkedHashMap(params), profile.apiKey)

        // These arguments are positional, so their order must follow the parameter list of
        // ClientGeoApi.getAutoCompleteResult, and the literals must stay equal to the signed
        // values.
        val disposable = clientGeoApi.getAutoCompleteResult(
            profile.cityId,
            latLng.latitude.toString(),
            latLng.longitude.toString(),
            "veltalix",
            hMapSignature,
            context.resources.configuration.locale.language,
            "0",
            profile.tenantId,
            text,
            "client",
            "100"
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                listener.onPreExecute(it)
            }.doFinally {
                listener.onPostExecute()
            }
            .subscribe({ response -> handleResponse(listener, response) }, { t -> listener.onError(t) })
        compositeDisposable.add(disposable)
    }

    override fun getSearchResult(profile: Profile,
                                       latLng: LatLng,
                                       text: String):Single<SearchResponse> {
        // Uses the same keys as autocomplete except radius, which is neither signed nor sent here.
        val params: MutableMap<String, String> = TreeMap()
        params["city_id"] = profile.cityId
        params["focus.point.lat"] = latLng.latitude.toString()
        params["focus.point.lon"] = latLng.longitude.toString()
        params["format"] = "veltalix"
        params["lang"] = context.resources.configuration.locale.language
        params["show_poi"] = "0"
        params["tenant_id"] = profile.tenantId
        try {
            // As in autocomplete, the encoded text is signed while the raw text is passed to
            // getSearchResult.
            params["text"] = URLEncoder.encode(text, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        params["type_app"] = "client"

        val hMapSignature = HashMD5.getSignature(LinkedHashMap(params), profile.apiKey)

        return clientGeoApi.getSearchResult(
            profile.cityId,
            latLng.latitude.toString(),
            latLng.longitude.toString(),
            "veltalix",
            hMapSignature,
            context.resources.configuration.locale.language,
            "0",
            profile.tenantId,
            text,
            "client"
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getDistanceMatrix(profile: Profile, carList:List<Car>, latLng: LatLng):Single<DistanceMatrixResponse> {

        // Destinations as "lat,lon" pairs separated by ';'
        val sb = StringBuilder()
        // For cars at 1.5,2.5 and 3.5,4.5 this gives "1.5,2.5;3.5,4.5". The separator is skipped
        // after the last car, and an empty list yields an empty string.
        for (i in carList.indices) {
            sb.append(carList[i].lat.toString() + "," + carList[i].lon.toString())
            if (i != carList.size - 1) {
                sb.append(";")
            }
        }

        // The origin uses the same "lat,lon" form, for example "10.0,20.0".
        val origins = "${latLng.latitude},${latLng.longitude}"


        // Only these five values are signed, and the call below sends the same ones.
        val params: MutableMap<String, String> = TreeMap()
        params["city_id"] = profile.cityId
        params["destinations"] = sb.toString()
        params["origins"] = origins
        params["tenant_id"] = profile.tenantId
        params["type_app"] = "client"



        val hMapSignature = HashMD5.getSignature(LinkedHashMap(params), profile.apiKey)

        // These arguments are positional, so their order must follow
        // ClientGeoApi.getDistanceMatrix.
        return clientGeoApi.getDistanceMatrix(
            profile.cityId,
            sb.toString(),
            hMapSignature,
            origins,
            profile.tenantId,
            "client"
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * Forwards results only for ReverseResponse and AutocompleteResponse. Any other
     * BaseGeoResponse reaches no onSuccess, though onPostExecute still runs through doFinally.
     */
    private fun handleResponse(listener: RequestCallbackListener, response: BaseGeoResponse) {
        if (response is ReverseResponse) listener.onSuccess(response.results)
        else if (response is AutocompleteResponse) listener.onSuccess(response.results)
    }
}
