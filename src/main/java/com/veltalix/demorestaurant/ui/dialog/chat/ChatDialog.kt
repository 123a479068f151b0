/*
 * Shows the chat for a single order in a bottom sheet, backed by a Moxy ChatPresenter whose
 * messageList the adapter shares directly. The show listener sets up the screen: it calls
 * presenter.init, expands the sheet, creates the adapter, and adds the touch, spacing and paging
 * listeners. Until then adapter is null, so the presenter's showMessageList and
 * showMessageListLoader calls do nothing. While the dialog is started, a main-looper Handler asks
 * the presenter to refresh the list every 8 seconds, and onStop removes the pending post.
 * showScreenState switches the loader, the send button, the list and a fullscreen overlay based on
 * the presenter's ScreenState.
 */
package com.veltalix.demorestaurant.ui.dialog.chat

import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.veltalix.demorestaurant.ClientApp
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.ui.base.BottomSheetStyledMvpDialog
import com.veltalix.demorestaurant.ui.base.recyclerview.BaseItemsAdapter
import com.veltalix.demorestaurant.util.runnable
import com.veltalix.demorestaurant.util.ui.UiUtils
import com.veltalix.demorestaurant.util.ui.getDp

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import moxy.ktx.moxyPresenter

import org.koin.android.ext.android.getKoin

/**
 * The public no-argument constructor lets the framework recreate the dialog, and in that case
 * orderId comes from arguments.
 */
class ChatDialog() : BottomSheetStyledMvpDialog(), ChatView {

    /**
     * Built on first access from the Koin root scope, with the orderId of the String constructor,
     * or after process death the one it kept in the arguments.
     */
    val presenter by moxyPresenter {
        // Each get() call works out its type from the matching ChatPresenter constructor
        // parameter.
        ChatPresenter(
            getKoin().scopeRegistry.rootScope.get(),
            getKoin().scopeRegistry.rootScope.get(),
            getKoin().scopeRegistry.rootScope.get(),
            getKoin().scopeRegistry.rootScope.get(),
            orderId ?: requireArguments().getString("order_id")!!
        )
    }

    private lateinit var root: View
    private var adapter: BaseItemsAdapter? = null
    /**
     * The handler and runnable are kept so onStart and onStop can remove the post that is still
     * pending.
     */
    private var handlerRefreshChat: Handler? = null
    private var runnableRefreshChat: Runnable? = null

    /**
     * This stays null when the framework recreates the dialog through the primary constructor.
     */
    private var orderId: String? = null

    constructor(orderId: String) : this() {
        this.orderId = orderId
        // Storing the id in arguments keeps it across recreation, where the presenter delegate
        // reads it back.
        arguments = Bundle().apply { putString("order_id", orderId) }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        root = View.inflate(dialog.context, R.layout.dialog_chat, null)

        dialog.setContentView(root)

        // Only the release of Back dismisses and consumes the event, while the press returns false
        // and passes through.
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                dismiss()
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }

        // dismiss() does not fire this listener, so closing with Back leaves the shared
        // messageList as it is.
        dialog.setOnCancelListener {
            presenter.messageList.clear()
        }

        dialog.setOnShowListener {
            // The presenter starts when the dialog is shown, not when it is created, and the
            // app-wide unread list is then cleared.
            presenter.init()
            (activity?.application as? ClientApp)?.chatUnreadList?.clear()
            (it as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)
                ?.let { bottomSheet ->
                    val bottomSheetBehavior =
                        BottomSheetBehavior.from<View>(bottomSheet as View)

                    // With skipCollapsed set, dragging the sheet down hides it without stopping in
                    // the collapsed state.
                    bottomSheetBehavior.skipCollapsed = true
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED

                    // The adapter wraps the presenter's own list, so the shared messageList is
                    // also the list the adapter is given.
                    adapter = BaseItemsAdapter(presenter.messageList, null)
                    root.findViewById<RecyclerView>(R.id.rv_messages).adapter = adapter

                    // The sheet may only be dragged while the list is scrolled to its top and not loading
                    root.findViewById<RecyclerView>(R.id.rv_messages).setOnTouchListener { v, event ->
                        val recyclerViewCanScrollUp =
                            root.findViewById<RecyclerView>(R.id.rv_messages)
                                .canScrollVertically(-1)
                        // The flag changes only when it matches canScrollUp. For example, if the
                        // list can scroll up and the sheet is draggable, it becomes false. If the
                        // list is at its top and the sheet is locked, it becomes !isLoading.
                        if (bottomSheetBehavior.isDraggable == recyclerViewCanScrollUp) {
                            bottomSheetBehavior.isDraggable =
                                !(recyclerViewCanScrollUp || presenter.isLoading)
                        }
                        // The event goes to the list's normal handling so scrolling still works,
                        // and it is then consumed.
                        v.onTouchEvent(event)
                        return@setOnTouchListener true
                    }

                    root.findViewById<RecyclerView>(R.id.rv_messages).addItemDecoration(object :
                        RecyclerView.ItemDecoration() {
                        override fun getItemOffsets(
                            outRect: Rect,
                            view: View,
                            parent: RecyclerView,
                            state: RecyclerView.State
                        ) {
                            // The item at adapter position 0, which reverseLayout places at the
                            // bottom, gets 24dp below it and every other item gets 16dp.
                            outRect.bottom =
                                (if (parent.getChildAdapterPosition(view) == 0) {
                                    24
                                } else {
                                    16
                                }).getDp()

                            val horizontal = 16.getDp()
                            outRect.left = horizontal
                            outRect.right = horizontal
                        }
                    })

                    root.findViewById<RecyclerView>(R.id.rv_messages).addOnScrollListener(object :
                        RecyclerView.OnScrollListener() {
                        // Because this starts at -1, the first onScrolled call only records a
                        // position and never loads a page.
                        private var lastVisibleItemPosition = -1
                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                            root.findViewById<TextView>(R.id.tv_title)
                                .apply {
                                    // The title is raised while the list can scroll up. At the top
                                    // it is flat only while a drag or fling is active, that is
                                    // scrollState > 0.
                                    elevation =
                                        if (root.findViewById<RecyclerView>(R.id.rv_messages)
                                                .canScrollVertically(-1)
                                        ) {
                                            this@ChatDialog.resources.getDimension(R.dimen.space_small_ms)
                                        } else {
                                            if (root.findViewById<RecyclerView>(R.id.rv_messages).scrollState > 0) {
                                                0f
                                            } else {
                                                this@ChatDialog.resources.getDimension(R.dimen.space_small_ms)
                                            }
                                        }
                                }

                            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                            val lastCompletelyVisible =
                                layoutManager.findLastCompletelyVisibleItemPosition()
                            // Old messages sit at high positions at the top. With 40 items, a last
                            // fully visible position of 35 or more asks for the next page, but
                            // only if pages remain and no load is running.
                            if (lastCompletelyVisible >= presenter.messageList.size - 5
                                && presenter.messageList.isNotEmpty()
                                && presenter.page < presenter.maxPage
                                && lastVisibleItemPosition != -1
                                && !presenter.isLoading
                            ) {
                                // The page number goes up before the request, so the presenter
                                // reads the new value.
                                presenter.page++
                                presenter.requestChatList(addNextPage = true)
                            }
                            lastVisibleItemPosition = lastCompletelyVisible
                        }
                    })
                }
            (root.findViewById<RecyclerView>(R.id.rv_messages).layoutManager as LinearLayoutManager).apply {
                // This runs outside the bottom-sheet let, so it applies even if
                // design_bottom_sheet is not found; reverseLayout draws position 0 at the bottom.
                stackFromEnd = false
                reverseLayout = true
            }
        }

        // The text is trimmed first, so a blank message is ignored and the field is cleared only
        // after sendMessage has been called.
        root.findViewById<ImageButton>(R.id.btn_send).setOnClickListener {
            val message =
                root.findViewById<EditText>(R.id.ed_message).text.toString().trim()
            if (message.isNotEmpty()) {
                presenter.sendMessage(message)
                root.findViewById<EditText>(R.id.ed_message).text.clear()
            }
        }

        return dialog
    }

    /**
     * After an update the list scrolls back to position 0 only if it was already at the bottom, so
     * someone reading older messages is not moved.
     */
    override fun showMessageList(messageList: List<IHasId>) {
        adapter?.setItem(messageList)
        if (!root.findViewById<RecyclerView>(R.id.rv_messages).canScrollVertically(1)) {
            root.findViewById<RecyclerView>(R.id.rv_messages).smoothScrollToPosition(0)
        }
    }

    override fun showMessageListLoader() {
        adapter?.addLoader()
    }

    override fun onStart() {
        super.onStart()

        // Removing the earlier runnable stops repeated starts from stacking several refresh loops.
        if (runnableRefreshChat != null) handlerRefreshChat?.removeCallbacks(
            runnableRefreshChat!!
        )

        // Refreshes the chat every 8 seconds while the dialog is started
        val runnable = runnable { self ->
            presenter.requestChatList(true)
            // post() runs the runnable after onStart returns, so handlerRefreshChat is already set
            // when the runnable first posts itself again.
            handlerRefreshChat?.postDelayed(self, 1000 * 8)
        }

        val refreshChatHandler = Handler(Looper.getMainLooper())
        refreshChatHandler.post(runnable)

        handlerRefreshChat = refreshChatHandler
        runnableRefreshChat = runnable
    }

    override fun onStop() {
        super.onStop()

        // The fields are not cleared here, so the next onStart finds them, removes them again and
        // starts a new loop.
        if (handlerRefreshChat != null || runnableRefreshChat != null) {
            if (runnableRefreshChat != null && handlerRefreshChat != null) {
                handlerRefreshChat?.removeCallbacks(runnableRefreshChat!!)
            }
        }
    }


    override fun showScreenState(screenState: ScreenState) {
        // The updates run on the main thread inside lifecycleScope, so any thread can call this.
        lifecycleScope.launch(Dispatchers.Main) {
            root.findViewById<ProgressBar>(R.id.loading_dialog)
                .apply {
                    visibility = if (screenState is ScreenState.Loading) View.VISIBLE else View.GONE
                }
            root.findViewById<ImageButton>(R.id.btn_send).apply {
                visibility =
                    if (screenState is ScreenState.Loading) View.INVISIBLE else View.VISIBLE
            }
            root.findViewById<RecyclerView>(R.id.rv_messages).apply {
                // The list is hidden for Warning and Error and shown for Loading and Success.
                visibility = if (screenState is ScreenState.Warning || screenState is ScreenState.Error) View.GONE else View.VISIBLE
            }

            when (screenState) {
                is ScreenState.Loading -> {
                    //empty
                }
                is ScreenState.Success -> {
                    val dialogView = root.findViewById<View>(R.id.fullscreen_dialog)
                    // Success hides the fullscreen overlay that a Warning or Error may have left
                    // open.
                    UiUtils.changeFullscreenDialogState(dialogView, "HIDDEN", null, null)
                }
                is ScreenState.Warning -> {
                    val dialogView = root.findViewById<View>(R.id.fullscreen_dialog)
                    // Warning shows the overlay with info and also a snackbar with errorMessage on
                    // the dialog's decor view.
                    UiUtils.changeFullscreenDialogState(
                        dialogView,
                        "WARNING",
                        null,
                        screenState.info
                    )
                    UiUtils.showSnackBar(
                        screenState.errorMessage,
                        dialog?.window?.decorView,
                        requireActivity()
                    )
                }
                is ScreenState.Error -> {
                    // Error closes the keyboard and fills the overlay with a generic error title
                    // and errorMessage, but shows no snackbar.
                    UiUtils.hideKeyboard(
                        requireActivity(),
                        root.findViewById<EditText>(R.id.ed_message)
                    )
                    val dialogView = root.findViewById<View>(R.id.fullscreen_dialog)
                    UiUtils.changeFullscreenDialogState(
                        dialogView,
                        "WARNING",
                        getString(R.string.error),
                        screenState.errorMessage
                    )
                }
            }
        }
    }

}
