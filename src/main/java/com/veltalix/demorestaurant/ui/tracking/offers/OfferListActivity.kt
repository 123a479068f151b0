/*
 * Shows the incoming offers for one order and lets the user accept or reject each. The presenter
 * is built from the intent extras and pushes results back through the OfferListView callbacks. Two
 * main-thread Handler loops feed it: one asks for the offer list on a timer, and the other asks
 * for the result of a sent response. onStart and onStop start and pause both loops. The screen
 * closes when the list becomes empty, or moves to TrackingActivity when the presenter calls
 * startTracking.
 */
package com.veltalix.demorestaurant.ui.tracking.offers

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.order.WorkerOffer
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.data.storage.mappers.order.OfferWorkerListResultToWorkerOfferMapper
import com.veltalix.demorestaurant.ui.base.MvpLocalizedCompatActivity
import com.veltalix.demorestaurant.ui.tracking.TrackingActivity
import com.veltalix.demorestaurant.ui.tracking.offers.list.DriverOfferAdapter
import com.veltalix.demorestaurant.util.runnable
import com.veltalix.demorestaurant.util.ui.UiUtils
import moxy.ktx.moxyPresenter
import org.koin.android.ext.android.getKoin

class OfferListActivity : MvpLocalizedCompatActivity(R.layout.activity_offer_list), OfferListView {
    /**
     * Moxy creates this lazily on first use. As a side effect, the initializer also fills the id,
     * type, number and offeredPrice fields. The order id is read from the extras a second time and
     * passed to the presenter.
     */
    private val presenter: OfferListPresenter by moxyPresenter {
        // A missing extras bundle throws here. A missing key does not: getString returns null, and
        // the string template turns that into the text "null", never a Kotlin null.
        id = intent.extras!!.getString("id").toString()
        type = "${intent.extras!!.getString("type")}"
        number = intent.extras!!.getString("number").toString()
        offeredPrice = "${intent.extras!!.getString("offered_price")}"

        OfferListPresenter(
            getKoin().get<Context>(),
            getKoin().get<ProfileRepository>(),
            getKoin().get<OrderRepository>(),
            getKoin().get<OfferWorkerListResultToWorkerOfferMapper>(),
            intent.extras!!.getString("id").toString()
        )
    }

    /**
     * Only initialised in onCreate. Reading it before then throws.
     */
    private lateinit var offerAdapter: DriverOfferAdapter
    lateinit var profile: Profile
    lateinit var number: String
    lateinit var type: String
    lateinit var title: String
    lateinit var offeredPrice: String
    lateinit var id: String
    /**
     * Replaced with a new Handler on each enable. The old one's callbacks are removed first, so
     * only one response loop runs at a time.
     */
    private var handlerResponsesChecking: Handler? = null
    private var runnableResponsesChecking: Runnable? = null

    /**
     * The activity's copy of the adapter's rows. It starts empty, and onUpdatedList keeps it
     * current. showOfferList and the item decoration both depend on it.
     */
    private var offerList: List<WorkerOffer> = listOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses a safe call here, so missing extras give the text "null" instead of a crash.
        number = intent.extras?.getString("number").toString()

        setSupportActionBar(findViewById<Toolbar>(R.id.app_bar))

        // A missing "arg_allow_back_action" key reads as false, which hides the up arrow.
        // onBackPressed uses the same extra.
        intent.extras?.run {
            supportActionBar?.setDisplayHomeAsUpEnabled(
                getBoolean(
                    "arg_allow_back_action"
                )
            )
        }

        supportActionBar?.title = getString(R.string.suggestions)

        offerAdapter = DriverOfferAdapter(offerList, object : DriverOfferAdapter.OfferListener {
            override fun onUpdatedList(list: List<WorkerOffer>) {
                // Keeps the local copy in step with the adapter, so later polls do not add rows
                // twice.
                offerList = list

                if (list.isEmpty()) {
                    // Once the last offer is removed or expires, the screen closes.
                    finish()
                }
            }

            override fun onOfferEnd(offer: WorkerOffer) {
                offerAdapter.removeItem(offer)
            }

            override fun onOfferRejected(offer: WorkerOffer) {
                // A rejected row is removed at once. An accepted row stays visible while the
                // presenter handles the response.
                presenter.onUpdateOfferResponse("reject", offer.workerResponseUuid)
                offerAdapter.removeItem(offer)
            }

            override fun onOfferAccepted(offer: WorkerOffer) {
                presenter.onUpdateOfferResponse("accept", offer.workerResponseUuid)
            }
        })

        findViewById<RecyclerView>(R.id.rv_drivers).adapter = offerAdapter

        findViewById<RecyclerView>(R.id.rv_drivers).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect, view: View, parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // With three offers, positions 0 and 1 get space_small_m below them, and position
                // 2 gets space_medium_m.
                val position = parent.getChildAdapterPosition(view)

                if (position == offerList.size - 1) {
                    outRect.bottom =
                        resources.getDimensionPixelSize(R.dimen.space_medium_m)
                } else {
                    outRect.bottom =
                        resources.getDimensionPixelSize(R.dimen.space_small_m)
                }
            }
        })

        // The list stays hidden behind the loading dialog until the presenter reports another
        // state.
        showScreenState(ScreenState.Loading)
    }

    override fun showOfferList(list: List<WorkerOffer>) {
        // An empty poll result closes the screen.
        if (list.isEmpty()) finish()

        for (offer in list) {
            // Each poll may return the same offers again. Only offers that are not already in
            // offerList are added.
            if (!offerList.contains(offer)) {
                offerAdapter.addItem(offer)
            }
        }
    }

    override fun initVars(profile: Profile) {
        offerAdapter.profile = profile
        this.profile = profile
    }

    override fun startTracking(orderId: String) {
        // Stops polling before leaving, so no list requests run while the activity finishes.
        enableResponseChecking(false)
        val intent = Intent(
            this@OfferListActivity,
            TrackingActivity::class.java
        )
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .putExtra("id", orderId)
            .putExtra("number", number)
            .putExtra("type", "TAXI")
            .putExtra("arg_allow_back_action", true)
            .putExtra("arg_is_back_to_main", true)
        // Calls finish before startActivity. CLEAR_TOP removes any activities above an existing
        // TrackingActivity in the task.
        finish()
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }

    override fun showScreenState(screenState: ScreenState) {
        // The list is hidden only in the Loading state. Warning and every other state hide the
        // dialog and show the list.
        findViewById<RecyclerView>(R.id.rv_drivers).isVisible = screenState !is ScreenState.Loading
        when (screenState) {
            is ScreenState.Loading -> {
                UiUtils.changeFullscreenDialogState(findViewById<View>(R.id.fullscreen_dialog), "LOADING", null, null)
            }
            is ScreenState.Warning -> {
                UiUtils.changeFullscreenDialogState(findViewById<View>(R.id.fullscreen_dialog), "HIDDEN", null, null)
                UiUtils.showSnackBar(screenState.info, this)
            }
            else -> UiUtils.changeFullscreenDialogState(findViewById<View>(R.id.fullscreen_dialog), "HIDDEN", null, null)
        }
    }

    override fun onBackPressed() {
        // Back does nothing unless the launching intent set this extra to true.
        if (intent.extras?.getBoolean("arg_allow_back_action", false) == true) {
            super.onBackPressed()
        }
    }

    override fun onStart() {
        super.onStart()
        enableResponseChecking(true)
        // A result loop paused in onStop is started again here. The runnable is only null when
        // result checking was never started or was stopped.
        runnableResultChecking?.let {
            handlerResultChecking?.removeCallbacks(it)
            handlerResultChecking?.post(it)
        }
    }

    override fun onStop() {
        super.onStop()
        enableResponseChecking(false)
        // Only removes the callbacks and keeps the runnable, so onStart can resume the same
        // request.
        runnableResultChecking?.let {
            handlerResultChecking?.removeCallbacks(it)
        }
    }

    /**
     * Disabling keeps the runnable, and enabling always builds a fresh one. Callers may therefore
     * call this repeatedly with the same value.
     */
    override fun enableResponseChecking(enable: Boolean) {
        if (enable) {

            runnableResponsesChecking?.let {
                handlerResponsesChecking?.removeCallbacks(it)
            }

            // Polls the driver responses every 3 seconds
            runnableResponsesChecking = runnable {
                presenter.getDriverResponsesList()
                handlerResponsesChecking?.postDelayed(it, 3_000)
            }

            handlerResponsesChecking = Handler(Looper.getMainLooper())
            handlerResponsesChecking?.post(runnableResponsesChecking!!)
        } else {
            runnableResponsesChecking?.let { runnable ->
                handlerResponsesChecking?.removeCallbacks(runnable)
            }
        }
    }

    /**
     * Kept apart from the response loop, so each loop can be started and stopped on its own.
     */
    private var handlerResultChecking: Handler? = null
    private var runnableResultChecking: Runnable? = null

    /**
     * When processing is true, any earlier result loop is cancelled and a new one starts for
     * requestId. When it is false, the loop stops and is cleared, so onStart will not restart it.
     */
    override fun onStartResultChecking(processing: Boolean, requestId: String) {
        if (processing) {
            runnableResultChecking?.let {
                handlerResultChecking?.removeCallbacks(it)
            }

            // Polls the offer response result every second
            runnableResultChecking = runnable {
                presenter.onUpdateOfferResponseResult(requestId)
                handlerResultChecking?.postDelayed(this, 1_000)
            }

            handlerResultChecking = Handler(Looper.getMainLooper())
            handlerResultChecking?.post(runnableResultChecking!!)
        } else {
            runnableResultChecking?.let { runnable ->
                handlerResultChecking?.removeCallbacks(runnable)
            }
            // Clearing the runnable is what stops onStart from posting it again.
            runnableResultChecking = null
        }
    }
}
