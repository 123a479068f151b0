/*
 * Shows the live state of one trip inside TrackingActivity. While the fragment is started it asks
 * the presenter for trip info every few seconds, and the presenter answers through the
 * TrackingTripView callbacks: trip details, the address list, the route line, the worker card and
 * the screen state. Trip type decides the layout: passenger trips show departure, seats, cost and
 * payment, while other trips show tariff, options and payment type. The last trip and worker phone
 * are kept as fields, and later callbacks and the TrackingInterface queries (cancel, contact, map)
 * read them. Map and status-stepper updates go through the host activity, which is cast to
 * TrackingActivity.
 */
package com.veltalix.demorestaurant.ui.tracking.trip

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Car
import com.veltalix.demorestaurant.data.model.RouteLinePoint
import com.veltalix.demorestaurant.data.model.tenant.CityContact
import com.veltalix.demorestaurant.data.model.trip.Trip
import com.veltalix.demorestaurant.data.model.trip.TripPoint
import com.veltalix.demorestaurant.data.network.response.trip.ClientInfo
import com.veltalix.demorestaurant.data.network.response.trip.TripOptionsItem
import com.veltalix.demorestaurant.data.network.response.trip.Worker
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.ui.dialog.call.CallDialog
import com.veltalix.demorestaurant.ui.tracking.TrackingActivity
import com.veltalix.demorestaurant.ui.tracking.TrackingInterface
import com.veltalix.demorestaurant.util.AndroidUtils
import com.veltalix.demorestaurant.util.DateUtils
import com.veltalix.demorestaurant.util.GlideApp
import com.veltalix.demorestaurant.util.RoundUtils
import com.veltalix.demorestaurant.util.business.BusinessUtils
import com.veltalix.demorestaurant.util.runnable
import com.veltalix.demorestaurant.util.show
import com.veltalix.demorestaurant.util.ui.UiUtils
import com.veltalix.demorestaurant.util.ui.getColorFromAttr
import com.veltalix.demorestaurant.util.ui.getDrawableCompat
import com.veltalix.demorestaurant.util.ui.getDp
import com.veltalix.demorestaurant.util.ui.hide
import com.veltalix.demorestaurant.util.ui.show
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import org.koin.android.ext.android.getKoin
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TrackingTripFragment :
	MvpAppCompatFragment(R.layout.fragment_tracking_trip),
	TrackingTripView,
	TrackingInterface {

	/**
	 * The presenter comes from Koin, and moxyPresenter ties its lifetime to this fragment's Moxy
	 * delegate, so view callbacks can arrive again after the view is re-created.
	 */
	private val presenter by moxyPresenter {
		getKoin().get<TrackingTripPresenter>()
	}

	/**
	 * Both formatters use the device locale. formatHours is for departures today and formatFull
	 * for any other day, giving the day, the month name and the time.
	 */
	private val formatHours = SimpleDateFormat("HH:mm", Locale.getDefault())
	private val formatFull = SimpleDateFormat("dd MMMM, HH:mm", Locale.getDefault())

	/**
	 * Set by showWorker. When it is null, tapping the call icon does nothing.
	 */
	private var workerPhone: String? = null
	private var runnableTripInfo: Runnable? = null
	private var handlerTripInfo: Handler? = null
	/**
	 * Cached by showTripInfo so that showWorker and the isAllow/isShow queries can read the
	 * current status. It stays null until the first trip arrives.
	 */
	private var trip: Trip? = null

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		// The fragment must be created with a string argument "id". requireArguments and !! throw
		// if the arguments or the id are missing.
		val id = requireArguments().getString("id")!!
		presenter.init(id)
		requireView().findViewById<TextView>(R.id.status_center).text =
			getString(R.string.status_in_transit)

		// Dials the worker with a "+" prefixed to the stored number. For example, 79001234567
		// becomes tel:+79001234567. ACTION_DIAL only opens the dialer, so no call permission is
		// needed.
		requireView().findViewById<ImageView>(R.id.iv_call).setOnClickListener {
			if (workerPhone != null) {
				val callIntent = Intent(Intent.ACTION_DIAL, "tel:+$workerPhone".toUri())
				startActivity(callIntent)
			}
		}
		// Shows the full-screen loading state until the presenter delivers the first result or a
		// warning.
		showScreenState(ScreenState.Loading)
	}

	override fun showTripInfo(
		trip: Trip,
		clientInfo: ClientInfo,
		tariffName: String,
		optionList: List<TripOptionsItem>
	) {
		// The trip is stored before anything else so that a showWorker call arriving later sees
		// its status.
		this.trip = trip
		showStatus(trip.statusId)
		// isCompany is true only for type TYPE_PASSENGER. The visibility lines below show the
		// passenger block or the cargo fields, never both.
		val isCompany = trip.type == "TYPE_PASSENGER"

		requireView().findViewById<View>(R.id.layout_p_trip).visibility =
			if (isCompany) View.VISIBLE else View.GONE

		requireView().findViewById<View>(R.id.divider_c_trip).visibility =
			if (!isCompany) View.VISIBLE else View.GONE

		requireView().findViewById<TextInputLayout>(R.id.l_type).visibility =
			if (!isCompany) View.VISIBLE else View.GONE

		// The options field appears only for non-passenger trips that have at least one option.
		requireView().findViewById<TextInputLayout>(R.id.l_additive).visibility =
			if (!isCompany && optionList.isNotEmpty()) View.VISIBLE else View.GONE

		requireView().findViewById<TextInputLayout>(R.id.l_payment_cargo).visibility =
			if (!isCompany) View.VISIBLE else View.GONE

		if (isCompany) {
			// пассажирские заказы
			val departureTime = trip.departureTime * 1000
			val formatTime = if (DateUtils.isToday(departureTime)) formatHours else formatFull
			// A departure today is shown as the "today" string, a comma and HH:mm. Any other day
			// gets the day, the month name and the time, with no prefix.
			requireView().findViewById<TextInputEditText>(R.id.tv_departure).setText(
				(if (DateUtils.isToday(departureTime)) getString(R.string.today) + ", " else "") +
					formatTime.format(Date(departureTime))
			)
			// The text shows the client's seats over the trip's seat count. For example, 2 of 4
			// gives "2/4".
			requireView().findViewById<TextInputEditText>(R.id.tv_seats)
				.setText("${clientInfo?.seats}/${trip.seatsCount}")
			// The rounded segment cost is followed by the currency symbol for the trip's currency.
			requireView().findViewById<TextInputEditText>(R.id.tv_cost).setText(
				RoundUtils.roundPrice(
					clientInfo?.segment?.summaryCost
				) +
					" " + BusinessUtils.getCurrencySymbol(requireActivity(), trip.currency)
			)
			requireView().findViewById<TextInputEditText>(R.id.tv_payment).setText(
				BusinessUtils.getPaymentLabel(
					requireActivity(),
					clientInfo!!.payment!!
				)
			)
		} else {
			// Карго заказы
			requireView().findViewById<TextView>(R.id.tv_car_label).text = getString(R.string.driver)
			requireView().findViewById<TextInputEditText>(R.id.tv_payment_type).setText(
				BusinessUtils.getPaymentLabel(
					requireActivity(),
					clientInfo!!.payment!!
				)
			)
			requireView().findViewById<TextInputEditText>(R.id.tv_type).setText(tariffName)
			val strOption = StringBuilder()
			if (optionList.isNotEmpty()) {
				// The option names are joined with ", " and no trailing separator. For example,
				// [A, B, C] gives "A, B, C".
				optionList.forEachIndexed { index, el ->
					strOption.append(el.name)
					if (index < optionList.size - 1)
						strOption.append(", ")
				}
				requireView().findViewById<TextInputEditText>(R.id.tv_additive)
					.setText(strOption.toString())
			}
		}

		// The client comment block is hidden when the comment is null or empty. The text is set
		// only when it is non-null.
		requireView().findViewById<TextInputLayout>(R.id.l_comment_client).visibility =
			if (clientInfo!!.comment.isNullOrEmpty()) View.GONE else View.VISIBLE
		clientInfo.comment?.let {
			requireView().findViewById<TextInputEditText>(R.id.tv_comment_client)
				.setText(it)
		}
		// An empty trip comment hides the whole comment field instead of showing a blank one.
		if (trip.comment.isNotEmpty()) {
			requireView().findViewById<TextInputEditText>(R.id.tv_comment).setText(trip.comment)
		} else {
			requireView().findViewById<TextInputLayout>(R.id.l_comment).hide()
		}

		// The car block depends only on carId. When it is present, the name, the plate with the
		// colour, and a circle-cropped photo are filled in, with a placeholder shown until the
		// image loads.
		if (trip.carId != null) {
			requireView().findViewById<TextView>(R.id.tv_car_label).show()
			requireView().findViewById<View>(R.id.layout_car).show()
			requireView().findViewById<TextView>(R.id.tv_car_name).text = trip.carName
			requireView().findViewById<TextView>(R.id.tv_number).text =
				trip.gosNumber + ", " + trip.color
			GlideApp.with(this)
				.load(trip.carPhoto.toUri())
				.placeholder(R.drawable.placeholder_profile)
				.circleCrop()
				.into(requireView().findViewById<ImageView>(R.id.iv_driver_photo))
		} else {
			requireView().findViewById<TextView>(R.id.tv_car_label).hide()
			requireView().findViewById<View>(R.id.layout_car).hide()
		}

		// The map's own-location layer is switched on only when fine location is granted. The
		// check runs on every trip update, so a permission granted later takes effect on the next
		// poll.
		val isShowCurrentLocation = ContextCompat.checkSelfPermission(
			requireActivity(),
			Manifest.permission.ACCESS_FINE_LOCATION
		) ==
			PackageManager.PERMISSION_GRANTED
		(requireActivity() as TrackingActivity).mapContoller?.setShowCurrentLocation(
			isShowCurrentLocation
		)
	}

	override fun showAddressList(
		addressList: List<TripPoint>,
		pointList: List<Address>,
		startPointId: String,
		endPointId: String
	) {
		// The row time format is built per call. It puts a literal word between the date and the
		// time.
		val format = SimpleDateFormat("dd MMMM в HH:mm", Locale.getDefault())

		(requireActivity() as TrackingActivity).mapContoller?.setAddressList(pointList)
		(requireActivity() as TrackingActivity).mapContoller?.onUpdatePoints(false)
		// Rows are cleared before rebuilding, so repeated polls replace the list instead of
		// appending duplicates.
		requireView().findViewById<LinearLayout>(R.id.ll_addresses).removeAllViews()
		// The map gets pointList, while the visible rows come from addressList. Each row is
		// inflated unattached and then added at the end, which keeps the order of addressList.
		addressList.forEachIndexed { ind, address ->
			val addressLayout = layoutInflater.inflate(
				R.layout.item_point,
				requireView().findViewById<LinearLayout>(R.id.ll_addresses),
				false
			)

			// Points whose id matches the start or end point id get the accent dot. All other
			// points get the gray dot.
			val drawable = if (address.pointId == startPointId || address.pointId == endPointId) {
				R.drawable.point_accent_filled
			} else {
				R.drawable.point_gray_filled
			}
			addressLayout.findViewById<ImageView>(R.id.address_image).setImageDrawable(
				ContextCompat.getDrawable(requireActivity(), drawable)
			)
			addressLayout.findViewById<TextView>(R.id.address_label).text =
				BusinessUtils.parseAddress(requireActivity(), address)
			addressLayout.findViewById<TextView>(R.id.tv_comment).show()
			// Every row except the last shows its departure time, and the last row shows its
			// arrival time. A time of 0 hides the comment line. Times are converted from seconds
			// to milliseconds before formatting.
			if (ind < addressList.size - 1) {
				if (address.departureTime == 0L) {
					addressLayout.findViewById<TextView>(R.id.tv_comment).hide()
				} else {
					addressLayout.findViewById<TextView>(R.id.tv_comment).text =
						getString(
							R.string.trip_departure_time,
							format.format(address.departureTime * 1000)
						)
				}
			} else {
				if (address.arrivalTime == 0L) {
					addressLayout.findViewById<TextView>(R.id.tv_comment).hide()
				} else {
					addressLayout.findViewById<TextView>(R.id.tv_comment).text =
						getString(
							R.string.trip_arrival_time,
							format.format(address.arrivalTime * 1000)
						)
				}
			}

			requireView().findViewById<LinearLayout>(R.id.ll_addresses).addView(
				addressLayout,
				requireView().findViewById<LinearLayout>(R.id.ll_addresses).childCount
			)
		}
	}

	/**
	 * Only the LatLng list is drawn. The RouteLinePoint list is ignored. The drawing is posted to
	 * the UI thread in case the presenter delivers the route from another thread.
	 */
	override fun showRouteLine(route: Pair<List<RouteLinePoint>, List<LatLng>>) {
		(requireActivity() as TrackingActivity).mapContoller?.let { mapContoller ->
			requireActivity().runOnUiThread {
				mapContoller.showRoute(route.second)
			}
		}
	}

	/**
	 * Drives the host activity's three-step status indicator. The status passed in picks which
	 * button is enabled, which icon each button shows, and which label gets the content_text
	 * colour. The other labels get content_stroke2.
	 */
	private fun showStatus(statusId: String) {
		(requireActivity() as TrackingActivity).apply {
			setStatus(statusId)
			// The peek height is set after the next layout pass, when measuredHeight holds the
			// real size. For example, 200 px of content plus 12 dp converted to pixels.
			findViewById<LinearLayout>(R.id.content_top).post {
				setPeekHeight(
					findViewById<LinearLayout>(R.id.content_top).measuredHeight + 12.getDp()
				)
			}
			// The title is visible only for status "36".
			findViewById<TextView>(R.id.tv_title).visibility =
				if (statusId == "36") View.VISIBLE else View.GONE
			when (statusId) {
				"36" -> {
					findViewById<ImageButton>(R.id.img_left).isEnabled = false
					findViewById<ImageButton>(R.id.img_center).isEnabled = true
					findViewById<ImageButton>(R.id.img_right).isEnabled = false
					findViewById<ImageButton>(R.id.img_left).setImageDrawable(
						getDrawableCompat(
							R.drawable.selector_status_accept
						)
					)
					findViewById<ImageButton>(R.id.img_center).setImageDrawable(
						getDrawableCompat(
							R.drawable.selector_status_accept
						)
					)
					findViewById<ImageButton>(R.id.img_right).setImageDrawable(
						getDrawableCompat(R.drawable.selector_status_cancelled)
					)

					findViewById<TextView>(R.id.status_left)
						.setTextColor(requireActivity().getColorFromAttr(R.attr.content_stroke2))
					findViewById<TextView>(R.id.status_center)
						.setTextColor(requireActivity().getColorFromAttr(R.attr.content_text))
					findViewById<TextView>(R.id.status_right)
						.setTextColor(requireActivity().getColorFromAttr(R.attr.content_stroke2))
				}

				"120" -> {
					findViewById<ImageButton>(R.id.img_left).isEnabled = false
					findViewById<ImageButton>(R.id.img_center).isEnabled = false
					findViewById<ImageButton>(R.id.img_right).isEnabled = true
					// Only this branch changes the right label's text, replacing it with the
					// rejected string.
					findViewById<TextView>(R.id.status_right).text = getString(R.string.status_rejected)
					findViewById<ImageButton>(R.id.img_left).setImageDrawable(
						getDrawableCompat(
							R.drawable.selector_status_accept
						)
					)
					findViewById<ImageButton>(R.id.img_center).setImageDrawable(
						getDrawableCompat(
							R.drawable.selector_status_accept
						)
					)
					findViewById<ImageButton>(R.id.img_right).setImageDrawable(
						getDrawableCompat(R.drawable.selector_status_cancelled)
					)
					findViewById<TextView>(R.id.status_left)
						.setTextColor(requireActivity().getColorFromAttr(R.attr.content_stroke2))
					findViewById<TextView>(R.id.status_center)
						.setTextColor(requireActivity().getColorFromAttr(R.attr.content_stroke2))
					findViewById<TextView>(R.id.status_right)
						.setTextColor(requireActivity().getColorFromAttr(R.attr.content_text))
				}
				"37" -> {
					findViewById<ImageButton>(R.id.img_left).isEnabled = false
					findViewById<ImageButton>(R.id.img_center).isEnabled = false
					findViewById<ImageButton>(R.id.img_right).isEnabled = true
					findViewById<ImageButton>(R.id.img_left).setImageDrawable(
						getDrawableCompat(
							R.drawable.selector_status_accept
						)
					)
					findViewById<ImageButton>(R.id.img_center).setImageDrawable(
						getDrawableCompat(
							R.drawable.selector_status_accept
						)
					)
					findViewById<ImageButton>(R.id.img_right).setImageDrawable(
						getDrawableCompat(R.drawable.selector_status_accept)
					)
					findViewById<TextView>(R.id.status_left).setTextColor(
						getColorFromAttr(R.attr.content_stroke2)
					)
					findViewById<TextView>(R.id.status_center).setTextColor(
						getColorFromAttr(R.attr.content_stroke2)
					)
					findViewById<TextView>(R.id.status_right).setTextColor(
						getColorFromAttr(R.attr.content_text)
					)
				}
				else -> {
					findViewById<ImageButton>(R.id.img_left).isEnabled = true
					findViewById<ImageButton>(R.id.img_left).setImageDrawable(
						getDrawableCompat(
							R.drawable.selector_status_accept
						)
					)
					findViewById<ImageButton>(R.id.img_center).isEnabled = false
					findViewById<ImageButton>(R.id.img_center).setImageDrawable(
						getDrawableCompat(R.drawable.selector_status_cancelled)
					)
					findViewById<ImageButton>(R.id.img_right).isEnabled = false
					findViewById<ImageButton>(R.id.img_right).setImageDrawable(
						getDrawableCompat(R.drawable.selector_status_cancelled)
					)

					findViewById<TextView>(R.id.status_left)
						.setTextColor(requireActivity().getColorFromAttr(R.attr.content_text))
					findViewById<TextView>(R.id.status_center)
						.setTextColor(requireActivity().getColorFromAttr(R.attr.content_stroke2))
					findViewById<TextView>(R.id.status_right)
						.setTextColor(requireActivity().getColorFromAttr(R.attr.content_stroke2))
				}
			}
		}
	}

	override fun showWorker(worker: Worker?) {
		// A null worker leaves an empty name. A missing rating makes the field INVISIBLE, which
		// keeps its space in the layout.
		requireView().findViewById<TextView>(R.id.tv_driver_name).text = worker?.name ?: ""
		if (worker?.averageRating == null) {
			requireView().findViewById<TextView>(R.id.tv_driver_rating).visibility = View.INVISIBLE
		} else {
			requireView().findViewById<TextView>(R.id.tv_driver_rating).text =
				worker.averageRating.toDouble().toString()
		}
		// The car marker is moved only when latitude, longitude and heading are all present.
		worker?.geo?.let { geo ->
			if (geo.lat != null && geo.lon != null && geo.degree != null)
				(requireActivity() as TrackingActivity).mapContoller?.onCarBusyEvent(
					Car(geo.lat.toDouble(), geo.lon.toDouble(), geo.degree.toFloat())
				)
		}
		// The call icon is shown for any status except "37" and "120". It is left untouched when
		// no trip has arrived yet.
		trip?.let {
			requireView().findViewById<ImageView>(R.id.iv_call).visibility =
				if (it.statusId != "37" && it.statusId != "120") View.VISIBLE
				else View.GONE
		}
		workerPhone = worker?.phone

		(activity as TrackingActivity).updateButtonState()
	}

	override fun onCancelSelected() {
		presenter.rejectTripRequest(requireArguments().getString("id").toString())
	}

	override fun isAllowCancel(): Boolean {
		// This is true only when the cached trip's status equals "1". A null trip gives false.
		return (trip?.statusId ?: false) == "1"
	}

	override fun isAllowChat(): Boolean {
		return false
	}

	override fun onContactUsSelected() {
		// Opens a dialog with the city contacts. Each choice is routed by its type: the messenger
		// apps open via their own URIs or the store, links open in any viewer, and office and
		// other contacts open the dialer.
		CallDialog(presenter.getCityContact(), false, object : CallDialog.OnCallReceiverSelected {
			override fun onSelected(selectedType: CityContact) {
				if (selectedType.type == "CALL_DRIVER_BY_ATS") {
				} else if (selectedType.type == "CONTACT_TYPE_UNKNOWN_WHATSAPP") {
					// If the messenger app is not installed, the store page for its package opens
					// instead.
					if (!AndroidUtils.isAppAvailable(requireActivity(), "com.whatsapp")) {
						startActivity(AndroidUtils.getMarketIntent("com.whatsapp"))
					} else {
						val i = Intent(
							Intent.ACTION_VIEW,
							(
								"https://api.whatsapp.com/send?phone=" +
									selectedType.value
								).toUri()
						)
						startActivity(i)
					}
				} else if (selectedType.type == "CALL_OFFICE") {
					val callIntent = Intent(
						Intent.ACTION_DIAL,
						"tel:${selectedType.value}".toUri()
					)
					startActivity(callIntent)
				} else if (selectedType.type == "CONTACT_TYPE_UNKNOWN_TELEGRAM") {
					if (AndroidUtils.isAppAvailable(requireActivity(), "org.telegram.messenger")) {
						var value = selectedType.value
						if (value.startsWith("https://t.me/")) {
							value = value.replace("https://t.me/", "@")
						}
						startActivity(
							Intent(
								Intent.ACTION_VIEW,
								("tg://resolve?domain=" + value.subSequence(1, value.length)).toUri()
							)
						)
					} else {
						Toast.makeText(
							requireActivity(),
							"Telegram не установлен",
							Toast.LENGTH_SHORT
						).show()
					}
				} else if (selectedType.type == "CONTACT_TYPE_UNKNOWN_LINK") {
					// If no app can handle the link URI, a toast is shown instead of the app
					// crashing.
					try {
						startActivity(Intent(Intent.ACTION_VIEW, selectedType.value.toUri()))
					} catch (e: ActivityNotFoundException) {
						Toast.makeText(
							requireContext(),
							getString(R.string.required_app_for_link),
							Toast.LENGTH_LONG
						).show()
					}
				} else {
					// Unknown contact types are dialed with a "+" prefixed to the value. The
					// CALL_OFFICE branch above dials the value as is.
					val callIntent = Intent(
						Intent.ACTION_DIAL,
						"tel:+${selectedType.value}".toUri()
					)
					startActivity(callIntent)
				}
			}
		})
			.show(requireActivity().supportFragmentManager)
	}

	override fun isAllowContactUs(): Boolean {
		// Contact is offered only when the city has contacts and the stored SHOW_CALL_BUTTON
		// preference equals "0".
		return presenter.getCityContact().isNotEmpty() &&
			BusinessUtils.preferencesHelper.getText("SHOW_CALL_BUTTON") == "0"
	}

	override fun isShowMap(): Boolean {
		// The map is shown only for status "36". A null trip gives false.
		return trip?.statusId == "36"
	}

	/**
	 * The activity is told whether any bottom action exists, meaning contact or cancel. The
	 * full-screen dialog then shows LOADING for Loading and is hidden for every other state.
	 */
	override fun showScreenState(screenState: ScreenState) {
		(activity as TrackingActivity).showScreenState(
			screenState,
			isAllowContactUs() || isAllowCancel()
		)
		if (screenState is ScreenState.Loading) {
			UiUtils.hideKeyboard(requireActivity(), null)
			UiUtils.changeFullscreenDialogState(
				requireView().findViewById(R.id.fullscreen_dialog),
				"LOADING",
				null,
				null
			)
		} else if (screenState is ScreenState.Warning) {
			UiUtils.changeFullscreenDialogState(
				requireView().findViewById(R.id.fullscreen_dialog),
				"HIDDEN",
				null,
				null
			)
			// Warnings hide the loader and show the message in a snackbar. The screen stays open.
			UiUtils.showSnackBar(screenState.errorMessage, requireActivity())
		} else {
			// For any other state, action 1 closes the host activity.
			if (screenState.action == 1) {
				requireActivity().finish()
			}
			UiUtils.changeFullscreenDialogState(
				requireView().findViewById(R.id.fullscreen_dialog),
				"HIDDEN",
				null,
				null
			)
		}
	}

	override fun onStart() {
		super.onStart()

		// Any callback still pending from an earlier start is removed before a new runnable
		// replaces it, so restarts never run two polling loops.
		runnableTripInfo?.let { handlerTripInfo?.removeCallbacks(it) }

		// polls trip info every 5 seconds while the fragment is started
		runnableTripInfo = runnable {
			presenter.requestTripInfo()
			handlerTripInfo?.postDelayed(this, 5000L)
		}

		// The handler uses the main looper, so the presenter request and any view work it triggers
		// start on the UI thread.
		handlerTripInfo = Handler(Looper.getMainLooper())
		handlerTripInfo?.post(runnableTripInfo!!)
	}

	override fun onStop() {
		super.onStop()
		// Removing the pending callback stops the polling chain while the fragment is not visible.
		// onStart creates a fresh runnable and handler.
		runnableTripInfo?.let { handlerTripInfo?.removeCallbacks(it) }
	}
}
