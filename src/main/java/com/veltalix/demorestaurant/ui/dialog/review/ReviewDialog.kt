/*
 * Bottom-sheet dialog that collects a star rating and a comment for an order and submits them
 * through the presenter. The caller supplies the order id, a starting rating and a listener.
 * Before sending, the dialog checks that both a rating and a comment are present. It reacts to
 * screen states by toggling a loading indicator, reporting the outcome to the listener on success,
 * or showing a warning snackbar.
 */
package com.veltalix.demorestaurant.ui.dialog.review

import android.app.Dialog
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.ui.base.BottomSheetStyledMvpDialog
import com.veltalix.demorestaurant.util.ui.UiUtils
import kotlinx.android.synthetic.main.dialog_review_order.view.*
import moxy.ktx.moxyPresenter
import org.koin.android.ext.android.getKoin
import kotlin.math.roundToInt

class ReviewDialog : BottomSheetStyledMvpDialog, ReviewView {
    val presenter: ReviewPresenter by moxyPresenter { getKoin().get<ReviewPresenter>() }

    private lateinit var root: View
    /**
     * orderId and listener are set only by the three-argument constructor, so a dialog built with
     * the no-argument one must not reach the submit or success paths.
     */
    private lateinit var orderId: String
    private var grade = 0f
    private lateinit var listener: OnOrderRatedListener

    interface OnOrderRatedListener {
        fun onOrderRated(success: Boolean)
    }

    constructor()

    constructor(orderId: String, grade: Float, listener: OnOrderRatedListener) : this() {
        this.orderId = orderId
        this.grade = grade
        this.listener = listener
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
            root = View.inflate(dialog.context, R.layout.dialog_review_order, null)

            dialog.setContentView(root)

            root.rb_review.rating = grade

            presenter.init()

            // Back is handled on key-up only, and returning false for other events leaves them to
            // default handling.
            dialog.setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    dismiss()
                    true
                } else false
            }

            root.rb_review.setOnRatingBarChangeListener { ratingBar, rating, fromUser ->
                grade = rating
            }

            root.ed_comment.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    root.ed_comment.clearFocus()
                    UiUtils.hideKeyboard(requireActivity(), root.ed_comment)
                    true
                } else false
            }

            root.cv_done.setOnClickListener {
                val comment = root.ed_comment.text.toString().trim()
                // The near-zero threshold treats an untouched or cleared rating as missing. The
                // rating is checked before the comment, so only one error shows at a time.
                if (grade <= 0.000000001) {
                    UiUtils.showSnackBar(getString(R.string.error_rate_order_to_review), root, requireActivity())
                    return@setOnClickListener
                }
                if (comment.isEmpty()) {
                    UiUtils.showSnackBar(getString(R.string.error_add_comment_to_review), root, requireActivity())
                    return@setOnClickListener
                }
                UiUtils.hideKeyboard(requireActivity(), root.ed_comment)
                root.ed_comment.clearFocus()
                // Half stars round up to whole numbers, so 3.5 is sent as 4.
                presenter.sendReview(orderId, grade.roundToInt(), comment)
            }

        }

    override fun showScreenState(screenState: ScreenState) {
        val isLoading = screenState is ScreenState.Loading
        root.cv_done.isEnabled = !isLoading
        root.btn_done.visibility = if (!isLoading) View.VISIBLE else View.GONE
        root.loading_dialog.visibility = if (isLoading) View.VISIBLE else View.GONE

        when(screenState) {
            is ScreenState.Success -> {
                // The listener receives true only when the success action equals 1, and the dialog
                // closes either way.
                listener.onOrderRated(screenState.action == 1)
                dismiss()
            }
            is ScreenState.Warning -> UiUtils.showSnackBar(screenState.errorMessage, root, requireActivity())
            else -> {}
        }
    }
}
