/*
 * Sends a rating and comment for an order through the order repository, together with the profile
 * read from the profile repository, and reports progress to the view as screen states. The
 * request's callbacks map its start to Loading, a failure to Warning with a localized message, and
 * success to Success. init must run before sendReview.
 */
package com.veltalix.demorestaurant.ui.dialog.review

import android.content.Context
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.util.ErrorUtils
import io.reactivex.disposables.Disposable
import moxy.MvpPresenter

class ReviewPresenter(
    val context: Context,
    private val profileRepository: ProfileRepository,
    private val orderRepository: OrderRepository
) : MvpPresenter<ReviewView>() {

    /**
     * Set only by init; reading it before init runs throws UninitializedPropertyAccessException,
     * so sendReview fails without it.
     */
    lateinit var profile: Profile

    fun init() {
        profile = profileRepository.getProfile()
    }

    fun sendReview(orderId: String, rating: Int, comment: String) {
        // The rating is sent as text, for example 4 becomes "4", and it goes between the profile
        // and the order id.
        orderRepository.sendResponseOfOrderRequest(
            profile,
            rating.toString(),
            orderId,
            comment,
            object : RequestCallbackListener {
                override fun onPreExecute(d: Disposable) {
                    viewState.showScreenState(ScreenState.Loading)
                }

                // ErrorUtils turns the error into a string resource id, which context resolves
                // into the message the warning shows.
                override fun onError(error: Throwable) {
                    viewState.showScreenState(
                        ScreenState.Warning(
                            context.getString(
                                ErrorUtils.getErrorDescription(
                                    error
                                )
                            )
                        )
                    )
                }

                override fun onPostExecute() {

                }

                // The Int from the request is passed into Success unchanged.
                override fun onSuccess(int: Int) {
                    viewState.showScreenState(ScreenState.Success(int))
                }

            })
    }
}
