/*
 * Lets the user tick car models for one tariff in a near-full-height bottom sheet. setupDialog
 * builds an empty adapter and asks the presenter for the list; the presenter answers through
 * showModelList, showProfile and showScreenState. The adapter reports each change back, replacing
 * carList, and the save button sends that list to the presenter and then the outer listener before
 * closing.
 */
package com.veltalix.demorestaurant.ui.dialog.carfilter

import android.app.Dialog
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.CarModel
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.ui.base.BottomSheetStyledMvpDialog
import com.veltalix.demorestaurant.ui.dialog.carfilter.list.CarFilterAdapter
import com.veltalix.demorestaurant.util.ErrorUtils
import com.veltalix.demorestaurant.util.ui.UiUtils
import com.veltalix.demorestaurant.util.ui.translateState

import moxy.ktx.moxyPresenter

import org.koin.android.ext.android.getKoin

class CarFilterDialog() : BottomSheetStyledMvpDialog(), CarFilterView {

    val presenter by moxyPresenter { getKoin().get<CarFilterPresenter>() }

    /**
     * Nullable so showScreenState can skip its visibility toggles when it runs before the layout
     * is inflated.
     */
    var root: View? = null

    /**
     * Set by the secondary constructor and later replaced by showProfile; reading it before either
     * throws.
     */
    lateinit var profile: Profile

    lateinit var listener: OnCarFilterUpdatedListener

    lateinit var tariffId: String

    private var carList = emptyList<CarModel>()

    /**
     * Rebuilt from scratch on every adapter update, holding only the checked models in list order.
     */
    private var selectedCarList = mutableListOf<CarModel>()

    private lateinit var adapter: CarFilterAdapter

    constructor(profile: Profile, tariffId: String, listener: OnCarFilterUpdatedListener) : this() {
        this.profile = profile
        this.tariffId = tariffId
        this.listener = listener
    }

    /**
     * The adapter must be assigned before getCarList is called, because showModelList calls
     * setItems on the lateinit adapter and would throw if a result arrived first.
     */
    override fun setupDialog(dialog: Dialog, style: Int) {
        val view = View.inflate(requireContext(), R.layout.dialog_car_filter, null)
        root = view
        if (view == null) return
        dialog.setContentView(view)

        val listener: CarFilterAdapter.CarFilterListener = object : CarFilterAdapter.CarFilterListener {
            override fun onFilterUpdated(carList: List<CarModel>) {
                selectedCarList.clear()
                for (carModel in carList) {
                    if (carModel.checked) selectedCarList.add(carModel)
                }
                // The save button reads this list, so it sends the checked flags last reported by
                // the adapter.
                this@CarFilterDialog.carList = carList
            }
        }

        adapter = CarFilterAdapter(requireActivity(), carList, profile, listener)

        view.findViewById<RecyclerView>(R.id.rv_car_filter).adapter = adapter

        presenter.getCarList(profile, tariffId)

        view.findViewById<CardView>(R.id.btn_save_car_filter).setOnClickListener {
            presenter.updateCarCheckedState(tariffId, carList)
            // The count covers only checked models, e.g. five models with two ticked pass 2; the
            // presenter is updated before the listener hears of it.
            this.listener.onCarFilterUpdated(carList, carList.count { it.checked })
            dialog.dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        val bottomSheetDialog = super.onCreateDialog(savedInstanceState)

        bottomSheetDialog.setOnShowListener {
            val dialogBackground = (it as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)!!

            val bottomSheetBehavior = BottomSheetBehavior.from(dialogBackground)

            setupFullHeight(dialogBackground)

            bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    translateState(BottomSheetBehavior(), newState)
                    // Keep the sheet expanded while the list can still scroll up
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        if (root!!.findViewById<RecyclerView>(R.id.rv_car_filter)
                                .canScrollVertically(-1)) bottomSheetBehavior.state = STATE_EXPANDED
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {

                }
            })
            bottomSheetBehavior.halfExpandedRatio = 0.01F
            // Makes a downward drag from expanded go straight to hidden rather than stopping at
            // the collapsed height.
            bottomSheetBehavior.skipCollapsed = true
            bottomSheetBehavior.state = STATE_EXPANDED
        }

        // As in the call dialog, only the released back key dismisses and is consumed; other
        // events return false.
        bottomSheetDialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                dismiss()
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }

        return bottomSheetDialog
    }

    override fun showProfile(profile: Profile) {
        this.profile = profile
    }

    /**
     * Replaces the list reference the save button reads and redraws the adapter with the current
     * profile.
     */
    override fun showModelList(carList: List<CarModel>) {
        this.carList = carList
        adapter.setItems(carList, profile)
    }

    /**
     * Leaves a 1/25 gap using integer division: a 2000-pixel screen gives a gap of 80 and a sheet
     * height of 1920.
     */
    private fun setupFullHeight(bottomSheet: View) {
        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        val heightFactor = displayMetrics.heightPixels / 25
        val height = displayMetrics.heightPixels - heightFactor
        val layoutParams = bottomSheet.layoutParams
        layoutParams.height = height
        bottomSheet.layoutParams = layoutParams
    }

    /**
     * Only Loading, Warning and Error act beyond the toggle; other states just hide the progress bar
     * and show the save button.
     */
    override fun showScreenState(screenState: ScreenState) {
        // Loading shows the progress bar and hides btn_save; any other state reverses both.
        val isLoading = screenState is ScreenState.Loading

        root?.let { parent ->

            parent.findViewById<ProgressBar>(R.id.loading_dialog).visibility = if (isLoading) View.VISIBLE else View.GONE
            parent.findViewById<AppCompatTextView>(R.id.btn_save).visibility = if (isLoading) View.GONE else View.VISIBLE

        }

        when {
            isLoading -> {
                UiUtils.hideKeyboard(requireActivity(), null)
            }

            screenState is ScreenState.Warning -> {
                // ErrorUtils maps the warning message to a string resource id, which getString
                // turns into text.
                val message = getString(ErrorUtils.getErrorDescription(screenState.errorMessage))
                // The snackbar is given the dialog window's decor view, which is null when the
                // dialog or its window is absent.
                UiUtils.showSnackBar(
                    message,
                    dialog?.window?.decorView,
                    requireActivity()
                )
            }

            // The presenter sends Error with its text already resolved.
            screenState is ScreenState.Error -> {
                UiUtils.showSnackBar(screenState.errorMessage, dialog?.window?.decorView, requireActivity())
            }
        }
    }

    /**
     * Receives the full model list with its checked flags plus the number of checked models.
     */
    interface OnCarFilterUpdatedListener {

        fun onCarFilterUpdated(carList: List<CarModel>, checkedModelCount: Int)

    }

}
