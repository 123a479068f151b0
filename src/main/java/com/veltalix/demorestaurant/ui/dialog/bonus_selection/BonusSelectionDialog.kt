/*
 * Bottom-sheet dialog where the user picks, with a seek bar, how many bonus points to spend on an
 * order. The count is capped by both the profile's balance and the amount BonusSystem allows for
 * the order cost. The presenter first sends showProfile, which sets the bar's maximum, and then
 * showSelectedValue, which restores an earlier choice. The bar's listener keeps selectedCount and
 * the button label in step, and saving passes the count to the presenter and the listener before
 * closing.
 */
package com.veltalix.demorestaurant.ui.dialog.bonus_selection

import android.app.Dialog
import android.view.KeyEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.tariff.BonusData
import com.veltalix.demorestaurant.ui.base.BottomSheetStyledMvpDialog
import com.veltalix.demorestaurant.util.business.BonusSystem
import moxy.ktx.moxyPresenter
import org.koin.android.ext.android.getKoin

class BonusSelectionDialog() : BottomSheetStyledMvpDialog(), BonusSelectionView {

    val presenter by moxyPresenter { getKoin().get<BonusSelectionPresenter>() }


    lateinit var root: View

    /**
     * The upper bound from BonusSystem for this order; showProfile lowers the seek bar maximum to
     * it when the balance is larger.
     */
    var maxCount = 0
    /**
     * Follows the seek bar progress, whether the user moved the bar or showSelectedValue set it.
     */
    var selectedCount = 0
    var profile: Profile? = null
    lateinit var bonusData: BonusData
    var listener : OnConfirmListener? = null
    var orderCost : Double = 0.0

    interface OnConfirmListener {
        fun onConfirm(bonusCount: Int)
    }

    override fun showSelectedValue(value: Int) {
        // Setting progress fires onProgressChanged, so selectedCount and the label update as well;
        // the bar clamps any value above the maximum that showProfile set.
        root.findViewById<AppCompatSeekBar>(R.id.bonus_count).progress = value
    }

    /**
     * Needed because onCreate-free setup reads bonusData; the no-argument form leaves the lateinit
     * field unset and showProfile would throw. The instance is retained across a configuration
     * change, so the fields stay set when the view state is replayed after it.
     */
    constructor(orderCost: Double, bonusData: BonusData, listener: OnConfirmListener) : this() {
        this.bonusData = bonusData
        this.listener = listener
        this.orderCost = orderCost
        retainInstance = true
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        root = View.inflate(context, R.layout.dialog_bonus_selection, null)
        dialog.setContentView(root)
        // Only the key-up of Back is consumed, so the dialog closes once per press.
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                dismiss()
                true
            } else false
        }

        root.findViewById<AppCompatSeekBar>(R.id.bonus_count).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                selectedCount = progress
                root.findViewById<AppCompatTextView>(R.id.tv_use_count).text = getString(R.string.button_apply_counted, selectedCount.toString())
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        // The stored order is updated first, then the caller is notified, and the sheet closes
        // last.
        root.findViewById<CardView>(R.id.btn_save).setOnClickListener {
            presenter.setBonus(selectedCount)
            listener?.onConfirm(selectedCount)
            dismiss()
        }
    }


    override fun showProfile(profile: Profile) {
        this.profile = profile
        val bonusData = bonusData

        maxCount = BonusSystem.getAvailableBonusCount(profile, orderCost, bonusData)

        // Keeps only digits, minus and dot before parsing, so a balance of "1 250.75" becomes
        // 1250.75 and then 1250. If maxCount is 300, the cap then limits the bar to 0..300.
        var profileBonus = profile.bonusValue.replace(Regex("[^\\d-.]"), "").toDouble().toInt()
        if (maxCount < profileBonus) profileBonus = maxCount

        root.findViewById<AppCompatSeekBar>(R.id.bonus_count).let {
            it.max = profileBonus
        }
        root.findViewById<TextView>(R.id.tv_max_count).text = profileBonus.toString()
    }

}
