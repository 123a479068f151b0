/*
 * Shows a bottom sheet where the user ticks product properties to filter by. The presenter pushes
 * a flat list of type headers, properties and dividers through showPropertyList. That method marks
 * properties that match the current selection and hands the list to the adapter. Each tap toggles
 * one Property and rebuilds selectedFilterItems from itemList. Clear unticks everything, and Save
 * passes the selection to the listener and dismisses. onCreateDialog opens the sheet fully
 * expanded at nine tenths of the screen height and closes it on Back.
 */
package com.veltalix.demorestaurant.ui.dialog.product_filter

import android.app.Dialog
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.shop.filter.Property
import com.veltalix.demorestaurant.ui.base.BottomSheetStyledMvpDialog
import com.veltalix.demorestaurant.ui.base.recyclerview.BaseItemsAdapter
import com.veltalix.demorestaurant.ui.base.recyclerview.OnItemClickListener
import com.veltalix.demorestaurant.ui.base.recyclerview.ViewHolderFactory

import moxy.ktx.moxyPresenter

import org.koin.android.ext.android.get

class ProductFilterDialog() : BottomSheetStyledMvpDialog(), ProductFilterView {

    /**
     * The presenter comes from Koin, and moxyPresenter ties it to this dialog's Moxy lifecycle.
     */
    val presenter by moxyPresenter { get<ProductFilterPresenter>() }

    private var listener: ProductFilterListener? = null
    /**
     * This is the same list object the caller passed in, so rebuilding or clearing it changes the
     * caller's list even before Save is pressed.
     */
    private var selectedFilterItems: MutableList<Property> = mutableListOf()

    /**
     * Holds headers, properties and dividers for the adapter; showPropertyList replaces it as a
     * whole.
     */
    var itemList: MutableList<IHasId> = mutableListOf()
    /**
     * Stays null until setupDialog creates it, which is why every use goes through a safe call.
     */
    private var adapter: BaseItemsAdapter? = null

    private lateinit var root: View

    /**
     * The dialog keeps a reference to the passed list and listener instead of copying them. The
     * instance is retained, so both outlive a rotation; after process death the no-arg constructor
     * leaves an empty selection and no listener.
     */
    constructor(
        selectedFilterItems: MutableList<Property>,
        listener: ProductFilterListener?
    ) : this() {
        this.selectedFilterItems = selectedFilterItems
        this.listener = listener
        retainInstance = true
    }

    override fun setupDialog(
        dialog: Dialog,
        style: Int
    ) {
        // Both the list and the two buttons are looked up by id on this inflated root.
        root = View.inflate(requireContext(), R.layout.dialog_product_filter, null)
        dialog.setContentView(root)

        // The click handler flips only Property items; headers and dividers are redrawn but never
        // change.
        adapter = BaseItemsAdapter(itemList, object : OnItemClickListener {
            override fun onItemClick(item: IHasId) {

                if (item is Property) {
                    item.isSelected = !item.isSelected
                }

                // Only the tapped row is redrawn, and its position is found in itemList by equals.
                adapter?.notifyItemChanged(itemList.indexOf(item))

                // The selection is rebuilt after every toggle so it matches the isSelected flags
                // in itemList.
                prepareCheckedItems()
            }
        }).apply { root.findViewById<RecyclerView>(R.id.ll_type_list).adapter = this }

        root.findViewById<RecyclerView>(R.id.ll_type_list).addItemDecoration(object :
            DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL) {
            override fun onDraw(
                c: Canvas,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // If the drawable cannot be loaded, no dividers are drawn for this pass.
                val dividerDrawable = ContextCompat.getDrawable(parent.context, R.drawable.divider) ?: return

                // Lines are inset by space_medium_ml from both padded edges of the list.
                val dividerLeft =
                    parent.paddingLeft + resources.getDimensionPixelSize(R.dimen.space_medium_ml)
                val dividerRight =
                    parent.width - parent.paddingRight - resources.getDimensionPixelSize(R.dimen.space_medium_ml)

                for (index in 0..parent.childCount) {
                    val view = parent.getChildAt(index)
                    if (view != null && index < itemList.size) {
                        // Each line starts just under the child's bottom margin and is as tall as
                        // the drawable's intrinsic height.
                        val dividerTop =
                            view.bottom + (view.layoutParams as RecyclerView.LayoutParams).bottomMargin
                        val dividerBottom = dividerTop + dividerDrawable.intrinsicHeight

                        dividerDrawable.setBounds(
                            dividerLeft,
                            dividerTop,
                            dividerRight,
                            dividerBottom
                        )
                        dividerDrawable.draw(c)
                    }
                }
            }

            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {

                val itemPosition = parent.getChildAdapterPosition(view)
                // Views that have no adapter position, such as rows being removed, get no offsets.
                if (itemPosition == RecyclerView.NO_POSITION) return

                val viewType = parent.adapter?.getItemViewType(itemPosition)

                val paddingTop = resources.getDimensionPixelSize(R.dimen.space_small_ms)
                val paddingBottom = resources.getDimensionPixelSize(R.dimen.space_small_s)
                val paddingsHorizontal = resources.getDimensionPixelSize(R.dimen.space_small_l)
                val dividerHeight = resources.getDimensionPixelSize(R.dimen.space_medium_s)
                val searchBoxHeight = resources.getDimensionPixelSize(R.dimen.space_medium_m)
                val topPanelHeight = resources.getDimensionPixelSize(R.dimen.space_medium_ml)
                val topRecyclerItemHeight = resources.getDimensionPixelSize(R.dimen.space_medium_xl)


                // Title and property rows get equal left and right insets; any other view type
                // leaves outRect as it was given.
                when (viewType) {
                    ViewHolderFactory.VHOLDER_FILTER_TITLE -> {
                        outRect.left = paddingsHorizontal
                        outRect.right = paddingsHorizontal
                    }

                    ViewHolderFactory.VHOLDER_FILTER_PROPERTY -> {
                        outRect.left = paddingsHorizontal
                        outRect.right = paddingsHorizontal
                    }
                }

            }
        })

        // Clear drops every tick and empties the selection but does not notify the listener; only
        // Save does that.
        root.findViewById<Button>(R.id.btn_clear).setOnClickListener {
            itemList.forEach {
                if (it is Property) {
                    it.isSelected = false
                }
            }

            selectedFilterItems.clear()

            adapter?.notifyDataSetChanged()
        }
        root.findViewById<CardView>(R.id.btn_save_product_filter).setOnClickListener {
            // The listener receives the live selection list itself, not a snapshot, and the dialog
            // then closes.
            listener?.onSelected(selectedFilterItems)
            dismiss()
        }
    }

    private fun prepareCheckedItems() {
        selectedFilterItems.clear()

        itemList.forEach {
            if (it is Property && it.isSelected) {
                selectedFilterItems.add(it)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        return (super.onCreateDialog(savedInstanceState) as BottomSheetDialog).apply {
            // Back dismisses the dialog on key release and consumes that event; the press and all
            // other keys return false.
            setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.action == KeyEvent.ACTION_UP) {
                        this@ProductFilterDialog.dismiss()
                        return@setOnKeyListener true
                    }
                }
                return@setOnKeyListener false
            }
        }.apply {
            // Sheet sizing has to wait until the dialog is shown, because design_bottom_sheet
            // exists only then.
            setOnShowListener { dialogInterface ->
                (dialogInterface as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)?.let { bottomSheet ->
                    val layoutParams: ViewGroup.LayoutParams = bottomSheet.layoutParams
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                    bottomSheet.layoutParams = layoutParams

                    // This replaces the MATCH_PARENT height set just above with a fixed pixel
                    // height.
                    setupFullHeight(bottomSheet)
                    val behavior = BottomSheetBehavior.from(bottomSheet)
                    // With collapsing skipped and the state set to expanded, the sheet opens
                    // straight at full height with no collapsed stop.
                    behavior.skipCollapsed = true
                    behavior.halfExpandedRatio = 0.01f
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
        }
    }

    private fun setupFullHeight(bottomSheet: View) {
        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        val deviceHeight = displayMetrics.heightPixels
        // The sheet keeps nine tenths of the display height using integer division, e.g. 2005 px
        // gives 2005 - 200 = 1805 px.
        val bottomSheetHeight = deviceHeight - deviceHeight / 10

        val layoutParams: ViewGroup.LayoutParams = bottomSheet.layoutParams
        layoutParams.height = bottomSheetHeight
        bottomSheet.layoutParams = layoutParams
    }

    /**
     * If the list arrives while adapter is still null, only itemList is replaced, and setupDialog
     * later builds the adapter on it.
     */
    override fun showPropertyList(propertyList: List<IHasId>) {
        val tempItems = mutableListOf<IHasId>()

        if (selectedFilterItems.isNotEmpty()) {
            selectedFilterItems.forEach { filtered ->
                propertyList.forEach {
                    if (it is Property) {
                        // Matching uses typeId and propertyId, so fresh objects from the presenter
                        // are ticked even when they are not the instances kept in the selection.
                        if (filtered.typeId == it.typeId && filtered.propertyId == it.propertyId) {
                            it.isSelected = true
                        }
                        tempItems.add(it)
                    } else {
                        tempItems.add(it)
                    }
                }
            }
        } else {
            tempItems.addAll(propertyList)
        }

        // The incoming objects, with their flags set above, become the new itemList.
        itemList = propertyList.toMutableList()
        adapter?.setItem(itemList)
    }

    /**
     * Implemented by the caller to receive the chosen properties when Save is pressed.
     */
    interface ProductFilterListener {
        fun onSelected(selectedTypeList: List<Property>)
    }
}
