/*
 * Shows a near-full-height bottom sheet that lists boats and filter rows supplied by a Moxy
 * presenter. The presenter's `itemList` feeds both the adapter and the item decoration.
 * setupDialog inflates the layout, starts the presenter, wires the list, date field and capacity
 * field, and then asks the presenter for data. Results come back through showListData and
 * showScreenState. Tapping a boat closes the sheet and opens BoatsOrderActivity with that boat's
 * id.
 */
package com.veltalix.demorestaurant.ui.dialog.boats_package.filter

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.FrameLayout

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.boat.Boat
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.ui.base.BottomSheetStyledMvpDialog
import com.veltalix.demorestaurant.ui.base.recyclerview.BaseItemsAdapter
import com.veltalix.demorestaurant.ui.base.recyclerview.OnItemClickListener
import com.veltalix.demorestaurant.ui.base.recyclerview.ViewHolderFactory
import com.veltalix.demorestaurant.ui.boats.BoatsOrderActivity
import com.veltalix.demorestaurant.ui.dialog.boats_package.capacity.CapacitySelectionDialog
import com.veltalix.demorestaurant.util.isNotShowing
import com.veltalix.demorestaurant.util.show
import com.veltalix.demorestaurant.util.ui.dp
import com.veltalix.demorestaurant.util.ui.UiUtils

import java.util.Calendar

import moxy.ktx.moxyPresenter

import org.koin.android.ext.android.getKoin

import timber.log.Timber

class BoatFilterDialog() : BottomSheetStyledMvpDialog(),
    BoatFilterView {

    private var capacitySelectionDialog: CapacitySelectionDialog? = null

    private var adapter: BaseItemsAdapter? = null
    /**
     * Must be non-null by the time the presenter is first read in setupDialog, because the
     * presenter factory asserts it with `!!`.
     */
    private var tariffId: String? = null

    lateinit var root: View

    /**
     * Created lazily by Moxy on first access; the five dependencies are resolved from Koin by the
     * constructor's parameter types.
     */
    private val presenter by moxyPresenter {
        BoatFilterPresenter(
            getKoin().get(),
            getKoin().get(),
            getKoin().get(),
            getKoin().get(),
            getKoin().get(),
            tariffId!!
        )
    }

    constructor(tariffId: String) : this() {
        this.tariffId = tariffId
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        root = View.inflate(context, R.layout.dialog_pier_filter, null)
        dialog.setContentView(root)
        // The presenter is initialised before the adapter takes its `itemList` reference.
        presenter.init()
        adapter = BaseItemsAdapter(presenter.itemList, object : OnItemClickListener {
            override fun onItemClick(item: IHasId) {
                if (item is Boat) {
                    dismiss()
                    startActivity(Intent(requireActivity(), BoatsOrderActivity::class.java).putExtra("boat_id", item.id.toString()))
                } else Timber.i("Item is $item")
            }
        })
        root.findViewById<RecyclerView>(R.id.rv_boat_filter).adapter = adapter
        // Falls back to 0 when there is no context, so filter rows then get no horizontal inset.
        val toolbarMarginStart = context?.resources?.getDimensionPixelOffset(R.dimen.toolbar_back_button_margin_start) ?: 0
        root.findViewById<RecyclerView>(R.id.rv_boat_filter).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Looks items up in the presenter's list by adapter position, so that list and the
                // adapter's contents must stay in step. Boats get no spacing. Other rows get 8dp
                // above and below, and every non-divider row is also inset on both sides by the
                // toolbar back-button margin.
                val item = presenter.itemList[parent.getChildAdapterPosition(view)]
                if (item !is Boat) {
                    outRect.top = 8.dp
                    outRect.bottom = 8.dp
                    if (item !is ViewHolderFactory.Divider) {
                        outRect.left = toolbarMarginStart
                        outRect.right = toolbarMarginStart
                    }
                }
            }
        })
        root.findViewById<CheckedTextView>(R.id.tv_date).setOnClickListener {
            val newCalendar = Calendar.getInstance()
            // The chosen date is not read; picking one only marks the date field as checked.
            val listener = DatePickerDialog.OnDateSetListener { _, _, _, _ ->
                root.findViewById<CheckedTextView>(R.id.tv_date).isChecked = true
            }
            val datePickerDialog = DatePickerDialog(
                requireContext(),
                listener,
                newCalendar.get(Calendar.YEAR),
                newCalendar.get(Calendar.MONTH),
                newCalendar.get(Calendar.DAY_OF_MONTH)
            )
            datePickerDialog.show()
            // Set after show() to the current time, so days before today cannot be picked.
            datePickerDialog.datePicker.minDate = newCalendar.timeInMillis
        }
        root.findViewById<CheckedTextView>(R.id.tv_capacity_selection).setOnClickListener {
            // A new picker is built only when the previous one is not showing, so repeated taps do
            // not stack dialogs.
            if (capacitySelectionDialog.isNotShowing()) {
                // Seeded with the presenter's current capacity, so reopening shows the last
                // confirmed value. The confirmed value is written back to the presenter and the
                // field is marked checked.
                capacitySelectionDialog = CapacitySelectionDialog(presenter.selectedCapacity, object : CapacitySelectionDialog.CapacitySelectionListener {
                    override fun onCapacitySelected(capacity: Int) {
                        presenter.selectedCapacity = capacity
                        root.findViewById<CheckedTextView>(R.id.tv_capacity_selection).isChecked = true
                    }
                })
                capacitySelectionDialog?.show(requireActivity().supportFragmentManager)
            }
        }

        // Releasing the back key closes the sheet; all other keys fall through to default
        // handling.
        dialog.setOnKeyListener { _, keyCode, keyEvent ->
            if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.action == KeyEvent.ACTION_UP) {
                dismiss()
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
        // Runs last, so the adapter and views already exist when the presenter calls showListData
        // or showScreenState.
        presenter.updateData()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // On show, the sheet is resized and opened fully expanded. skipCollapsed makes a downward
        // drag hide it instead of stopping at the peek height.
        dialog.setOnShowListener { dialogInterface: DialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            val behavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(bottomSheet!!)
            setupFullHeight(bottomSheet)
            behavior.skipCollapsed = true
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        return dialog
    }

    /**
     * Sets the sheet to nine tenths of the screen height: for 2000 px, the tenth is 200, giving
     * 1800 px.
     */
    private fun setupFullHeight(bottomSheet: View) {
        val displayMetrics = DisplayMetrics()
        // When there is no activity, the metrics stay at their zero defaults and the computed
        // height is 0.
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        val layoutParams = bottomSheet.layoutParams as ViewGroup.LayoutParams
        val height = displayMetrics.heightPixels
        val hundredthPart = height / 10
        layoutParams.height = height - hundredthPart
        bottomSheet.layoutParams = layoutParams
    }

    override fun showListData(itemList: List<IHasId>) {
        adapter?.setItem(itemList)
    }

    /**
     * The loading overlay shows only for Loading and the list only for Success, so any other state
     * hides both. Warning also shows its message in a snackbar on the dialog's window.
     */
    override fun showScreenState(screenState: ScreenState) {
        root.findViewById<View>(R.id.fullscreen_dialog).isVisible = screenState is ScreenState.Loading
        root.findViewById<RecyclerView>(R.id.rv_boat_filter).isVisible = screenState is ScreenState.Success
        if (screenState is ScreenState.Warning) {
            val errorMessage = screenState.errorMessage
            UiUtils.showSnackBar(errorMessage, dialog?.window?.decorView, requireActivity())
        }
    }

}
