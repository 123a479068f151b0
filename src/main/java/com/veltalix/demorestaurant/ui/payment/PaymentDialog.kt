/*
 * Shows the user's payment methods in a full-height bottom sheet and lets them pick one, delete a
 * card or start adding a new card, then notifies a listener when the choice may have changed. The
 * Moxy presenter owns the profile and payment list and drives this view through the PaymentView
 * callbacks. Adding a card follows a fixed chain: the add_card click calls presenter.addCard(),
 * then showWebScreen opens the returned URL in a Custom Tab and stores operationId. When the sheet
 * resumes, checkCardBinding runs, and screen-state action 20 starts polling the card list every 5
 * seconds until enableBindCheckingProcess(false) removes the task.
 */
package com.veltalix.demorestaurant.ui.payment

import android.app.Dialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.const_.AppConstants
import com.veltalix.demorestaurant.data.model.PaymentType
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.ui.base.BottomSheetStyledMvpDialog
import com.veltalix.demorestaurant.ui.payment.list.PaymentAdapter
import com.veltalix.demorestaurant.ui.view.recyclerview.DividerItemDecorator
import com.veltalix.demorestaurant.util.AnalyticsHelper
import com.veltalix.demorestaurant.util.NetworkState
import com.veltalix.demorestaurant.util.runnable
import com.veltalix.demorestaurant.util.ui.UiUtils
import com.veltalix.demorestaurant.util.ui.getColorFromAttr

import moxy.ktx.moxyPresenter

import org.koin.android.ext.android.getKoin

class PaymentDialog : BottomSheetStyledMvpDialog, PaymentView {

    /**
     * Built by a factory lambda that Koin resolves from its root scope, so Moxy decides when the
     * factory runs.
     */
    val presenter: PaymentPresenter by moxyPresenter { getKoin().scopeRegistry.rootScope.get<PaymentPresenter>() }
    /**
     * Null when the no-argument constructor is used, so every call on it is null-safe.
     */
    private var listener: OnPaymentUpdatedListener? = null
    /**
     * Set in setupDialog; every view lookup and snackbar below reads it, so a view callback before
     * setupDialog would throw UninitializedPropertyAccessException.
     */
    private lateinit var root: View
    private var paymentAdapter: PaymentAdapter? = null

    /**
     * The handler and the task are kept together so that the exact posted Runnable can later be
     * removed; both stay null until polling first starts.
     */
    private var checkBindingHandler: Handler? = null
    private var checkBindingTask: Runnable? = null
    /**
     * Shown while card binding is being polled; its isShowing flag decides whether stopping the
     * poll shows the "request sent" toast.
     */
    private lateinit var cardBindingDialog: ProgressDialog
    private lateinit var createCardDialog: ProgressDialog
    /**
     * Shown for ScreenState.Loading and dismissed for every other state.
     */
    private lateinit var loadingDialog: ProgressDialog

    /**
     * Starts from isAllowAddCard and is flipped by the tv_edit button, which also passes the new
     * value to the presenter.
     */
    private var editMode = false

    // типы оплаты, доступные при заказе такси
    private var tripMode = false

    constructor() : super()

    constructor(listener: OnPaymentUpdatedListener) : this() {
        this.listener = listener
    }

    constructor(
        isAllowAddCard: Boolean,
        tripMode: Boolean,
        listener: OnPaymentUpdatedListener
    ) : this(listener) {
        editMode = isAllowAddCard
        this.tripMode = tripMode
    }

    interface OnPaymentUpdatedListener {
        fun onPaymentUpdated()
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        val contentView = View.inflate(requireContext(), R.layout.dialog_payment, null)
        dialog.setContentView(contentView)
        root = contentView
        // Runs before paymentList and profile are read further down in this method.
        presenter.init()

        // Making the sheet container MATCH_PARENT makes the bottom sheet take the full screen
        // height.
        dialog.findViewById<View>(R.id.design_bottom_sheet).layoutParams.height =
            ViewGroup.LayoutParams.MATCH_PARENT

        root.findViewById<TextView>(R.id.tv_edit).setOnClickListener {
            val animate = AlphaAnimation(0f, 1f)
            val revertAnimate = AlphaAnimation(1f, 0f)

            root.findViewById<TextView>(R.id.tv_edit).startAnimation(animate)

            animate.duration = 400
            animate.fillAfter = true

            // The label shows Save while editing and Edit otherwise, so it always names the action
            // the next tap will take.
            editMode = !editMode
            presenter.editCardMode(editMode)

            if (editMode) {
                root.findViewById<TextView>(R.id.tv_edit).text = getString(R.string.button_save)
            } else {
                root.findViewById<TextView>(R.id.tv_edit).text = getString(R.string.button_edit)
            }
        }

        root.findViewById<FrameLayout>(R.id.add_card).setOnClickListener {

            // Only an authorized user with a connection reaches addCard, and the analytics event
            // fires only on that path; each failed check shows its own snackbar.
            if (presenter.profile.authorized) {
                if (NetworkState.isConnectedToInternet(requireActivity())) {
                    AnalyticsHelper.pushEvent(requireActivity(), "add_payment_info", null)
                    presenter.addCard()
                } else {
                    showSnackBar(getString(R.string.error_bad_connection))
                }
            } else {
                showSnackBar(getString(R.string.error_auth_required))
            }
        }

        // TODO: это диалоги запрета действий в момент активности задач, переделать
        createCardDialog = ProgressDialog(requireActivity())
        createCardDialog.setMessage(getString(R.string.loading))
        cardBindingDialog = ProgressDialog(requireActivity())
        cardBindingDialog.setMessage(getString(R.string.payment_request_link_card))
        loadingDialog = ProgressDialog(requireActivity())
        loadingDialog.setMessage(getString(R.string.loading))

        val paymentList = presenter.paymentList
        val paymentSelectedListener = object : PaymentAdapter.PaymentSelectedListener {
            // The meaning of paymentId depends on the type. For example, a CARD item with
            // paymentId "x" sets pan to "x" and company to "", and a CORP_BALANCE item does the
            // reverse. Any other type clears both. The profile is then saved, the list redrawn,
            // the listener told and the sheet closed.
            override fun onPaymentSelected(payment: PaymentType, position: Int) {
                val profile = presenter.profile
                profile.paymentType = payment.paymentType
                if (profile.paymentType == "CARD")
                    profile.pan = payment.paymentId
                else profile.pan = ""

                if (profile.paymentType == "CORP_BALANCE")
                    profile.company = payment.paymentId
                else profile.company = ""

                presenter.updateProfile(profile)

                paymentAdapter?.notifyDataSetChanged()
                listener?.onPaymentUpdated()
                dismiss()
            }

            // The card is deleted only after the user confirms; Cancel just closes the alert.
            override fun onPaymentDelete(payment: PaymentType, position: Int) {
                // Диалоговое окно
                val alert = AlertDialog.Builder(requireActivity(), R.style.MyCustomAlertDialogTheme)
                    .setTitle(getString(R.string.payment_removing_card_confirmation))
                    .setPositiveButton(getString(R.string.dialog_answer_confirm)) { dlg, sumthin ->

                        presenter.requestDeleteCard(payment.paymentId)

                        dlg.dismiss()

                    }
                    .setNegativeButton(getString(R.string.dialog_answer_cancel)) { dlg, sumthin ->
                        dlg.dismiss()
                    }

                alert.create().show()
            }

            // The adapter reads the profile live from the presenter, so it reflects whatever
            // updateProfile last changed.
            override fun getProfile(): Profile {
                return presenter.profile
            }
        }

        paymentAdapter = PaymentAdapter(paymentList, paymentSelectedListener)

        // The divider is inset on both sides by the toolbar back-button margin.
        root.findViewById<RecyclerView>(R.id.rv_payment).addItemDecoration(
            DividerItemDecorator(
                requireActivity(), false, true,
                resources.getDimensionPixelSize(R.dimen.toolbar_back_button_margin_start),
                resources.getDimensionPixelSize(R.dimen.toolbar_back_button_margin_start),
                false
            )
        )


        root.findViewById<RecyclerView>(R.id.rv_payment).adapter = paymentAdapter

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        val bsd: BottomSheetDialog = super.onCreateDialog(savedInstanceState)

        // Only the ACTION_UP of Back is consumed and dismisses the sheet; every other key event
        // returns false and is passed on.
        bsd.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                dismiss()
                return@OnKeyListener true
            }
            false
        })
        return bsd
    }

    /**
     * In trip mode only CASH and CARD entries are kept. For example, [CASH, CORP_BALANCE, CARD]
     * becomes [CASH, CARD], and the add_card margin is left as it is.
     */
    override fun showPaymentList(paymentList: List<PaymentType>) {
        if (tripMode) {
            val newList = mutableListOf<PaymentType>()

            paymentList.forEach {
                if (it.paymentType == "CASH" || it.paymentType == "CARD") {
                    newList.add(it)
                }
            }

            paymentAdapter?.setItems(newList)

        } else {

            paymentAdapter?.setItems(paymentList)
            // The top margin is divider_big when the list has items and 0 when it is empty, so the
            // button moves up to the top.
            root.findViewById<FrameLayout>(R.id.add_card).updateLayoutParams<ViewGroup.MarginLayoutParams> {
                setMargins(leftMargin, if (paymentList.isNotEmpty()) resources.getDimensionPixelSize(R.dimen.divider_big) else 0, rightMargin, bottomMargin)
            }
        }
    }

    override fun showBonusData(bonus: Double) {
    }

    /**
     * Cancelling the sheet, for example by touching outside it, also tells the listener so the
     * caller can refresh.
     */
    override fun onCancel(dialog: DialogInterface) {
        listener?.onPaymentUpdated()
    }

    override fun isContainCardPayment(contain: Boolean) {
        root.findViewById<TextView>(R.id.tv_edit).visibility = View.INVISIBLE
    }

    override fun showSnackBar(text: String) {
        UiUtils.showSnackBar(text, root, requireActivity())
    }

    /**
     * Loading hides the keyboard and shows the blocking dialog. Warning and Error close it and
     * show the message. Any other state closes it and then switches on the action code; codes
     * other than 0, 1 and 20 do nothing more.
     */
    override fun showScreenState(screenState: ScreenState) {
        if (screenState is ScreenState.Loading) {
            UiUtils.hideKeyboard(requireActivity(), null)
            loadingDialog.show()
        } else if (screenState is ScreenState.Warning) {
            loadingDialog.dismiss()
            showSnackBar(screenState.errorMessage)
        } else if (screenState is ScreenState.Error) {
            loadingDialog.dismiss()
            showSnackBar(screenState.errorMessage)
        } else {
            loadingDialog.dismiss()

            when(screenState.action) {
                // Code 0 means the card was added: the list is reloaded and a success toast is
                // shown.
                0 -> {
                    presenter.requestCardList()
                    Toast.makeText(requireActivity(), R.string.payment_adding_card_success, Toast.LENGTH_SHORT).show()
                }
                1 -> {
                    Toast.makeText(requireActivity(), R.string.payment_adding_card_error, Toast.LENGTH_SHORT).show()
                }
                // Code 20 starts the repeating binding check.
                20 -> {
                    enableBindCheckingProcess(true)
                }
            }
        }
    }

    override fun enableBindCheckingProcess(enabled: Boolean) {
        if (enabled) {
            cardBindingDialog.show()
            // Any earlier poll is removed first, so restarting never leaves two loops running.
            checkBindingTask?.let { checkBindingHandler?.removeCallbacks(it) }
            // polls the card list every 5 seconds until the task is removed
            val task = runnable {
                presenter.requestCardList()
                // It reschedules itself 5000 ms later through the current checkBindingHandler, so
                // the loop runs until removeCallbacks drops the pending post.
                checkBindingHandler?.postDelayed(this, 5000)
            }
            val h = Handler(Looper.getMainLooper())
            // The first check runs right away on the main thread; later checks follow every 5
            // seconds.
            h.post(task)
            checkBindingHandler = h
            checkBindingTask = task
        } else {
            // The toast appears only if the binding dialog was still showing, so a second stop
            // call does nothing visible.
            checkBindingTask?.let { checkBindingHandler?.removeCallbacks(it) }
            if (cardBindingDialog.isShowing) {
                cardBindingDialog.dismiss()
                Toast.makeText(
                    requireActivity(),
                    R.string.payment_adding_card_request_sent,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the pending poll so that requestCardList is not called after the view is gone.
        checkBindingTask?.let { checkBindingHandler?.removeCallbacks(it) }
    }

    override fun onResume() {
        super.onResume()
        // operationId is set in showWebScreen, so returning from the Custom Tab triggers a binding
        // check. A null value means no card addition is pending, and the check repeats on every
        // resume while the value is set.
        presenter.operationId?.let { presenter.checkCardBinding(it) }
    }

    override fun showWebScreen(orderId: String, url: String) {
        // An empty orderId or URL shows an error toast and leaves operationId unchanged, so no
        // binding check follows.
        if (orderId.isNotEmpty() && url.isNotEmpty()) {
            presenter.operationId = orderId

            // Toolbar and navigation colours come from the theme's content_bg and accent_bg
            // attributes, so the tab matches the app's theme.
            val colorParams = CustomTabColorSchemeParams.Builder()
                .setNavigationBarColor(
                    getColorFromAttr(
                        requireActivity(),
                        R.attr.content_bg
                    )
                )
                .setSecondaryToolbarColor(
                    getColorFromAttr(
                        requireActivity(),
                        R.attr.accent_bg
                    )
                )
                .setNavigationBarDividerColor(
                    getColorFromAttr(
                        requireActivity(),
                        R.attr.accent_bg
                    )
                )
                .setToolbarColor(
                    getColorFromAttr(
                        requireActivity(),
                        R.attr.content_bg
                    )
                )
                .build()

            val intent = CustomTabsIntent.Builder()
                .setDefaultColorSchemeParams(colorParams)
                .setUrlBarHidingEnabled(true)
                .setShowTitle(true)
                .build()
            intent.intent.data = Uri.parse(url)
            // Started with REQUEST_CODE_ADD_PAYMENT as the request code.
            startActivityForResult(intent.intent, AppConstants.REQUEST_CODE_ADD_PAYMENT)
        } else {
            Toast.makeText(requireActivity(), getString(R.string.error_adding_card), Toast.LENGTH_SHORT).show()
        }
    }

    override fun showWebScreen(url: String) {

    }

}
