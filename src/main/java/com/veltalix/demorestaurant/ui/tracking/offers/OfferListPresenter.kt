/*
 * Loads and answers the offers on one order and reports each outcome to the view through Moxy's
 * viewState. The profile read on first attach is passed to the view and to every request, so
 * requests must come after that. Each request gives OrderRepository an anonymous callback, and
 * every error becomes a Warning screen state with localized text. Accepting an offer starts result
 * checking in the view; a successful result check stops it and starts tracking.
 */
package com.veltalix.demorestaurant.ui.tracking.offers

import android.content.Context
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.response.order.price_offering.OfferWorkerListResult
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.data.storage.mappers.order.OfferWorkerListResultToWorkerOfferMapper
import com.veltalix.demorestaurant.util.ErrorUtils
import io.reactivex.disposables.Disposable
import moxy.InjectViewState
import moxy.MvpPresenter
import timber.log.Timber

@InjectViewState
class OfferListPresenter(
    val context: Context,
    private val profileRepository: ProfileRepository,
    private val orderRepository: OrderRepository,
    private val offerWorkerListResultToWorkerOfferMapper: OfferWorkerListResultToWorkerOfferMapper,
    val orderId: String
) : MvpPresenter<OfferListView>() {

    /**
     * Set only in onFirstViewAttach; any request method called before then throws
     * UninitializedPropertyAccessException when reading it.
     */
    lateinit var profile: Profile

    override fun onFirstViewAttach() {
        profile = profileRepository.getProfile()
        viewState.initVars(profile)
    }

    fun getDriverResponsesList() {
        orderRepository.getOfferOrderResponses(context, profile, orderId, object : RequestCallbackListener {
            override fun onError(throwable: Throwable) {
                viewState.showScreenState(ScreenState.Warning(context.getString(ErrorUtils.getErrorDescription(throwable))))
            }

            override fun onPreExecute(disposable: Disposable) {
            }

            override fun onPostExecute() {}

            @Suppress("UNCHECKED_CAST")
            override fun onSuccess(list: List<Any>) {
                // The list is only shown when every item is an offer
                val result: List<OfferWorkerListResult>? = when (list.all { it is OfferWorkerListResult }) {
                    true -> list as List<OfferWorkerListResult>
                    false -> null
                }
                result?.let {
                    viewState.showOfferList(offerWorkerListResultToWorkerOfferMapper.responseToCachedList(it))
                }
                // Runs even when the list was rejected, so a list with any non-offer item still
                // ends in Success with the shown offers unchanged.
                viewState.showScreenState(ScreenState.Success())
            }
        })
    }


    /**
     * Sends status for response responseUUID on this order; on success only "accept" has a visible
     * effect.
     */
    fun onUpdateOfferResponse(status: String, responseUUID: String) {
        orderRepository.updateOrderOfferResponse(profile, status, orderId, responseUUID, object : RequestCallbackListener {
            override fun onError(throwable: Throwable) {
                throwable.printStackTrace()
                viewState.showScreenState(ScreenState.Warning(context.getString(ErrorUtils.getErrorDescription(throwable))))
            }

            override fun onPreExecute(disposable: Disposable) {}

            override fun onPostExecute() {}

            override fun onSuccess(result: String?) {
                if (status == "accept") {
                    viewState.onStartResultChecking(true, responseUUID)
                }
            }
        })
    }


    /**
     * The returned Int is not read: any success ends checking and passes orderId to the view for
     * tracking.
     */
    fun onUpdateOfferResponseResult(requestId: String) {
        orderRepository.updateOrderOfferResponseResult(profile, requestId, object : RequestCallbackListener {
            override fun onError(throwable: Throwable) {
                Timber.e("onUpdateOfferResponseResult: " + throwable.message)
                viewState.showScreenState(ScreenState.Warning(context.getString(ErrorUtils.getErrorDescription(throwable))))
            }

            override fun onPreExecute(disposable: Disposable) {}

            override fun onPostExecute() {}

            override fun onSuccess(result: Int) {
                // false with an empty id turns off the checking that onUpdateOfferResponse turned
                // on with responseUUID.
                viewState.onStartResultChecking(false, "")
                viewState.startTracking(orderId)
            }
        })
    }
}
