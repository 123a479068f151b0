/*
 * Lets the user pick an order day and a time interval in a bottom sheet with two pickers. The day
 * picker is filled from generateDayList when the sheet is built. showProfile and each settled day
 * change ask the presenter for the order price, passing the chosen date and data read from the
 * listener. showIntervalList and showLoadingState then update the interval picker, its warning and
 * the save button. Saving hands the chosen interval back to the listener before dismissing.
 */
package com.veltalix.demorestaurant.ui.dialog.date_interval_selection

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.veltalix.demorestaurant.AppParams
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.shop.CartItem
import com.veltalix.demorestaurant.data.model.shop.OrderTimeInterval
import com.veltalix.demorestaurant.data.model.shop.Provider
import com.veltalix.demorestaurant.ui.base.BottomSheetStyledMvpDialog
import com.veltalix.demorestaurant.util.ui.hide
import com.veltalix.demorestaurant.util.ui.setVisibility
import kotlinx.android.synthetic.main.dialog_interval_selection.view.*
import moxy.ktx.moxyPresenter
import org.koin.android.ext.android.getKoin
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import android.view.KeyEvent

class IntervalSelectionDialog() :
    BottomSheetStyledMvpDialog(), IntervalSelectionView {

    /**
     * Supplies addresses, provider, cart and cost for price requests and receives the result. When
     * it is null, requests go out with empty lists and an empty cost string, and saving reports
     * nothing.
     */
    var listener: IntervalSelectorListener? = null

    constructor(listener: IntervalSelectorListener) : this() {
        this.listener = listener
    }

    val presenter by moxyPresenter {
        getKoin().get<IntervalSelectionPresenter>()
    }

    lateinit var root: View

    /**
     * Starting index for the day picker; 0 selects today.
     */
    private var selectedType: Int = 0
    /**
     * Starting index applied to the interval picker each time it is refilled.
     */
    private var selectedValue: Int = 0
    private var dateList: Array<String> = emptyArray()
    private var intervalList: List<OrderTimeInterval> = emptyList()
    var profile: Profile? = null

    override fun setupDialog(dialog: Dialog, style: Int) {
        root = View.inflate(requireContext(), R.layout.dialog_interval_selection, null)
        dialog.setContentView(root)

        dateList = generateDayList()
        root.interval_date.apply {
            minValue = 0
            maxValue = dateList.size - 1
            displayedValues = getDateLabel(dateList)
            value = selectedType
            wrapSelectorWheel = false
            setOnValueChangedListener { _, _, newVal ->

                // Request the price only once the picker has settled on the new value
                Handler(Looper.getMainLooper()).postDelayed(
                    {
                        // The value is checked again after 800 ms, so scrolling past several days
                        // sends one request for the day it stops on rather than one per step.
                        if (root.interval_date.value == newVal){
                            presenter.getOrderPrice(
                                dateList[newVal], null, listener?.getOrderAddresses()
                                ?.toMutableList() ?: mutableListOf(),
                                listener?.getCartList()?.toMutableList<CartItem?>() ?: mutableListOf(),
                                listener?.getSummaryCost() ?: ""
                            )
                        }
                    },
                    800
                )

            }
        }

        root.cv_save.setOnClickListener {
            // The picker value indexes intervalList directly; configRightSelector keeps this
            // button disabled while that list is empty.
            listener?.onIntervalSelected(intervalList[root.interval_value.value])
            dismiss()
        }
    }

    override fun showProfile(profile: Profile) {
        this.profile = profile

        // This first price request uses today's date, dateList[0], whatever the day picker shows.
        presenter.getOrderPrice(
            dateList[0], null, listener?.getOrderAddresses()?.toMutableList() ?: mutableListOf(),
            listener?.getCartList()?.toMutableList<CartItem?>() ?: mutableListOf(),
            listener?.getSummaryCost() ?: ""
        )
    }

    override fun showIntervalList(intervalList: MutableList<OrderTimeInterval>) {

        if (intervalList.isNotEmpty()) {
            // Only intervals of the same type as the first entry are kept, so a mixed list shrinks
            // to that type.
            intervalList.first().let { first ->
                this.intervalList = intervalList.filter { it.type == first.type }
            }
        } else {
            this.intervalList = emptyList()
        }
        configRightSelector()
    }

    override fun showLoadingState(loading: Boolean) {
        root.interval_date.isEnabled = !loading
        root.cv_save.isEnabled = !loading

        root.progress?.setVisibility(loading)
        // Both views stay hidden until configRightSelector shows one of them again.
        if (loading) {
            root.interval_value?.hide()
            root.tv_warning.hide()
        }
    }

    private fun generateDayList(): Array<String> {

        val cal = Calendar.getInstance()
        val format = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())

        return mutableListOf<String>().apply {
            add(format.format(cal.time))

            listener?.getProvider().let { provider ->

                if (AppParams.WITH_SHOP_INTERVALS || (provider != null && provider.allowPreOrder)) {
                    // With shop intervals the loop adds 11 days, giving 12 entries. Otherwise
                    // count+1 days follow today: a preOrderDaysCount of 5 gives count 3 and 5
                    // dates in all, while a value of 1 gives count -1, an empty range and only
                    // today.
                    val count = if (AppParams.WITH_SHOP_INTERVALS) 10
                    else if (provider != null)
                        provider.preOrderDaysCount - 2
                    else 0

                    // Динамическое кол-во дней/заказов доступных к резервированию
                    for (i in 0..count) {
                        cal.add(
                            Calendar.DATE, 1
                        )
                        add(format.format(cal.time))
                    }
                }
            }

        }.toTypedArray()
    }

    /**
     * Indices 0 and 1 become the localized today and tomorrow labels; later entries show the
     * dd.MM.yyyy date itself.
     */
    private fun getDateLabel(list: Array<String>): Array<String> {
        return list.mapIndexed { index, _ ->
            when (index) {
                0 -> getString(R.string.today)
                1 -> getString(R.string.tomorrow)
                else -> dateList[index]
            }
        }.toTypedArray()
    }

    private fun configRightSelector() {

        root.interval_value.setVisibility(intervalList.isNotEmpty())
        root.tv_warning.setVisibility(intervalList.isEmpty())

        root.cv_save.isEnabled = intervalList.isNotEmpty()

        if (intervalList.isNotEmpty())
            root.interval_value.apply {
                // Labels are cleared before the range changes, so the old label array is not read
                // against the new, possibly larger, range.
                displayedValues = null
                minValue = 0
                maxValue = intervalList.size - 1
                displayedValues = intervalList.map { it.value }.toTypedArray()
                value = selectedValue
                wrapSelectorWheel = false
            }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {

        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.setOnKeyListener { _, keyCode, keyEvent ->

            when {
                // Back is handled on key release only; that event is consumed after dismissing,
                // and other keys pass on.
                keyCode == KeyEvent.KEYCODE_BACK
                        && keyEvent.action == KeyEvent.ACTION_UP -> {
                    dismiss()
                    true
                }
                else -> false
            }
        }

        return dialog
    }

    interface IntervalSelectorListener {
        fun getOrderAddresses(): List<Address>
        fun getProvider(): Provider?
        fun getCartList(): List<CartItem>
        fun getSummaryCost(): String
        fun onIntervalSelected(item: OrderTimeInterval)
    }
}
