package com.veltalix.demorestaurant.ui.base

import android.os.Bundle
import moxy.MvpDelegate
import moxy.MvpDelegateHolder

/**
 * A [BottomSheetStyledDialog] that carries a Moxy delegate, so `by moxyPresenter` works in it
 * (as moxy.MvpAppCompatDialogFragment does for a plain dialog fragment).
 */
abstract class BottomSheetStyledMvpDialog : BottomSheetStyledDialog(), MvpDelegateHolder {

    /**
     * Tells onDestroy that the state was saved, which means recreation, so the presenters must
     * survive.
     */
    private var isStateSaved = false
    private var moxyDelegate: MvpDelegate<out BottomSheetStyledMvpDialog>? = null

    /**
     * Built on first request, because it can be needed before onCreate runs.
     */
    override fun getMvpDelegate(): MvpDelegate<*> =
        moxyDelegate ?: MvpDelegate(this).also { moxyDelegate = it }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate so that the saved state is restored when the presenters are
        // bound or recreated.
        mvpDelegate.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // A state saved earlier no longer means recreation once the dialog is started again.
        isStateSaved = false
        mvpDelegate.onAttach()
    }

    override fun onResume() {
        super.onResume()
        // Cleared here as well, because a saved state can be followed by a resume without a new
        // start.
        isStateSaved = false
        mvpDelegate.onAttach()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        isStateSaved = true
        mvpDelegate.onSaveInstanceState(outState)
        // Detaching after the save leaves later commands queued in the view state, to be replayed
        // on reattach, rather than applied to a view past saving.
        mvpDelegate.onDetach()
    }

    override fun onStop() {
        super.onStop()
        mvpDelegate.onDetach()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mvpDelegate.onDetach()
        // The view is detached first so that no command reaches a view being destroyed.
        mvpDelegate.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Presenters go when the dialog is gone for good: its activity finishes, or it (or a
        // parent fragment) is removed; not when it is only recreated after its state was saved.
        if (activity?.isFinishing == true) {
            mvpDelegate.onDestroy()
            return
        }
        if (isStateSaved) {
            isStateSaved = false
            return
        }
        var anyParentIsRemoving = false
        var parent = parentFragment
        // Every ancestor is checked, because removing any one of them removes this dialog with it.
        while (!anyParentIsRemoving && parent != null) {
            anyParentIsRemoving = parent.isRemoving
            parent = parent.parentFragment
        }
        if (isRemoving || anyParentIsRemoving) mvpDelegate.onDestroy()
    }
}
