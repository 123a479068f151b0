package com.veltalix.demorestaurant.ui.base

import android.os.Bundle
import androidx.annotation.LayoutRes
import moxy.MvpDelegate
import moxy.MvpDelegateHolder

/**
 * A [LocalizationActivity] that carries a Moxy delegate, so its presenters live through
 * recreation (as moxy.MvpAppCompatActivity does for a plain AppCompatActivity).
 */
abstract class MvpLocalizedCompatActivity : LocalizationActivity, MvpDelegateHolder {

    constructor() : super()
    constructor(@LayoutRes contentLayoutId: Int) : super(contentLayoutId)

    /**
     * Made on first use through getMvpDelegate, which may come before onCreate.
     */
    private var moxyDelegate: MvpDelegate<out MvpLocalizedCompatActivity>? = null

    override fun getMvpDelegate(): MvpDelegate<*> =
        moxyDelegate ?: MvpDelegate(this).also { moxyDelegate = it }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After super.onCreate, so the saved state is available when the presenters are restored.
        mvpDelegate.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        mvpDelegate.onAttach()
    }

    override fun onResume() {
        super.onResume()
        mvpDelegate.onAttach()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mvpDelegate.onSaveInstanceState(outState)
        // Detach after saving: commands issued from now on wait in the view state until the next
        // attach.
        mvpDelegate.onDetach()
    }

    override fun onStop() {
        super.onStop()
        mvpDelegate.onDetach()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The views are destroyed on every destroy, recreation included, because the activity's
        // views are gone either way.
        mvpDelegate.onDestroyView()
        // Presenters go only when the activity is finished, not when it is recreated.
        if (isFinishing) mvpDelegate.onDestroy()
    }
}
