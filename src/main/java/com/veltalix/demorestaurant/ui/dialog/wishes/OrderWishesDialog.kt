/*
 * Shows the options of one tariff in a full-height bottom sheet and reports which ones the user
 * picked. setupDialog builds the adapter and then asks the presenter for the options. The
 * presenter answers through showWishesList, which fills the adapter. The adapter's callback
 * rebuilds the local selection each time the user changes a count. The save button sends every
 * option's count to the presenter, passes the chosen options to the caller's listener and closes
 * the sheet. onCreateDialog fixes the sheet's height, its states and how the back key behaves.
 */
package com.veltalix.demorestaurant.ui.dialog.wishes

import android.app.Dialog
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.tariff.TariffOption
import com.veltalix.demorestaurant.ui.base.BottomSheetStyledMvpDialog
import com.veltalix.demorestaurant.ui.dialog.wishes.list.WishesAdapter
import com.veltalix.demorestaurant.util.ui.translateState

import moxy.ktx.moxyPresenter

import org.koin.android.ext.android.getKoin

class OrderWishesDialog : BottomSheetStyledMvpDialog, OrderWishesView {

    lateinit var profile: Profile
    lateinit var tariffId: String
    lateinit var listener: OnWishesUpdatedListener

    /**
     * This constructor leaves profile, tariffId and listener unassigned, and setupDialog reads all
     * three. The instance is retained across a configuration change, so a rotation keeps them; a
     * dialog recreated through this constructor after the process was killed has none of them.
     */
    constructor() : super()

    lateinit var root: View

    /**
     * Latest full option list, whether it came from the presenter or from the adapter callback;
     * save writes every entry back.
     */
    private var optionList = listOf<TariffOption>()

    /**
     * Number of options whose selectedCount is above zero, not the sum of their counts.
     */
    private var selectedCount = 0

    private var selectedOptionList = mutableListOf<TariffOption>()

    constructor(profile: Profile,
                tariffId: String,
                listener: OnWishesUpdatedListener
    ) : this() {
        this.profile = profile
        this.tariffId = tariffId
        this.listener = listener
        retainInstance = true
    }

    lateinit var adapter: WishesAdapter

    /**
     * Moxy's delegate owns the presenter's lifetime, while the instance itself comes from Koin.
     */
    val presenter by moxyPresenter {
        this.getKoin().get<OrderWishesPresenter>()
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        root = View.inflate(requireContext(), R.layout.dialog_order_wishes, null)
        dialog.setContentView(root)
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            val parent = root.parent as View
            parent.layoutParams = parent.layoutParams as CoordinatorLayout.LayoutParams
        }


        // The adapter starts with the empty optionList; real items arrive later through
        // showWishesList.
        adapter = WishesAdapter(requireActivity(), optionList, profile, object : WishesAdapter.OnWishesUpdatedListener {
            override fun onWishesUpdated(list: List<TariffOption>) {
                // The selection is rebuilt from scratch on each callback. For counts 2, 0 and 1
                // this gives selectedCount 2, and the list holds the first and third options.
                selectedCount = 0
                selectedOptionList.clear()
                list.forEach { option ->
                    if (option.selectedCount > 0) {
                        selectedCount++
                        selectedOptionList.add(option)
                    }
                }
                optionList = list
            }
        })

        root.findViewById<RecyclerView>(R.id.rv_wishes).let {
            it.adapter = adapter
        }

        // This must come after the adapter is assigned, because showWishesList calls
        // adapter.setItems on the lateinit field.
        presenter.showOptionsList(tariffId)

        root.findViewById<CardView>(R.id.btn_save_wishes).setOnClickListener {
            presenter.updateOptionCount(optionList)
            listener.onWishesUpdated(selectedOptionList, selectedCount)
            dialog.dismiss()
        }
    }

    /**
     * These listeners go on the dialog itself, so they take effect for every show of this
     * instance.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener { di ->
            val sheetDialog = di as BottomSheetDialog
            val bottomSheet =
                    sheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
            val behavior = BottomSheetBehavior.from(bottomSheet)
            val layoutParams = bottomSheet.layoutParams
            // MATCH_PARENT makes the sheet fill the screen height whatever the list size.
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT

            bottomSheet.layoutParams = layoutParams
            behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    BottomSheetBehavior<View>().translateState(newState)
                    // While the list is not at its top, dragging scrolls the list instead of collapsing the sheet
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        // canScrollVertically(-1) is true only when the list can still scroll
                        // upward, that is, when it is not at its first row.
                        if (root.findViewById<RecyclerView>(R.id.rv_wishes).canScrollVertically(-1)) {
                                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                        }
                    }
                }
                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            })
            // skipCollapsed makes a downward drag go past the collapsed height. With
            // isFitToContents false, the half-expanded state applies at 1% of the parent height.
            behavior.halfExpandedRatio = 0.01f
            behavior.skipCollapsed = true
            behavior.isFitToContents = false
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // The down event returns false and passes on. dismiss runs once per press, on
                // release.
                if (event.action == KeyEvent.ACTION_UP) {
                    dismiss()
                    return@setOnKeyListener true
                }
            }
            false
        }

        return dialog
    }

    /**
     * The new profile reaches the adapter only on the next setItems call.
     */
    override fun showProfile(profile: Profile) {
        this.profile = profile
    }

    override fun showWishesList(optionList: List<TariffOption>) {
        this.optionList = optionList
        adapter.setItems(optionList, profile)
    }

    interface OnWishesUpdatedListener {
        fun onWishesUpdated(optionList: List<TariffOption>, count: Int)
    }
}
