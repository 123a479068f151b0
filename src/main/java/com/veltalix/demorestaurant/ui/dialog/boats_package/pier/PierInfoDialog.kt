/*
 * Bottom sheet for one pier, identified by the pier_id argument. setupDialog inflates the layout,
 * wires the boat list and starts the presenter. The presenter then pushes a screen state and the
 * dock, and this view fills in the name, the hours and the boats. Tapping a boat closes the sheet
 * and opens the boat order screen for that boat.
 */
package com.veltalix.demorestaurant.ui.dialog.boats_package.pier

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.boat.Boat
import com.veltalix.demorestaurant.data.model.boat.Dock
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.ui.base.BottomSheetStyledMvpDialog
import com.veltalix.demorestaurant.ui.boats.BoatsOrderActivity
import com.veltalix.demorestaurant.ui.dialog.boats_package.pier.list.BoatNameAdapter
import com.veltalix.demorestaurant.util.ui.UiUtils
import moxy.ktx.moxyPresenter
import org.koin.android.ext.android.getKoin

/**
 * A pier tapped on the map (argument "pier_id"): its name, hours and boats; a boat opens its
 * order screen.
 */
class PierInfoDialog : BottomSheetStyledMvpDialog(), PierInfoView {

    private lateinit var root: View

    private val presenter by moxyPresenter {
        // Moxy builds the presenter once and keeps it across recreation. The four dependencies
        // come from Koin by type, and a missing pier_id argument throws here.
        PierInfoPresenter(getKoin().get(), getKoin().get(), getKoin().get(), getKoin().get(), requireArguments().getString("pier_id")!!)
    }

    private val adapter = BoatNameAdapter(listOf(), object : BoatNameAdapter.DockBoatsListener {
        override fun onBoatClicked(boat: Boat) {
            // The sheet is dismissed first; then the order screen gets the boat id as a string
            // extra under boat_id.
            dismiss()
            startActivity(Intent(requireActivity(), BoatsOrderActivity::class.java).putExtra("boat_id", boat.id.toString()))
        }
    })

    override fun setupDialog(dialog: Dialog, style: Int) {
        root = View.inflate(context, R.layout.dialog_pier_info, null)
        dialog.setContentView(root)
        root.findViewById<RecyclerView>(R.id.rv_pier_boats).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@PierInfoDialog.adapter
        }
        // init runs only after root is inflated, because showScreenState and showDock read root,
        // which is an unset lateinit until then.
        presenter.init()
    }

    override fun showScreenState(screenState: ScreenState) {
        val overlay = root.findViewById<View>(R.id.fullscreen_dialog)
        // Warning and Error both show the warning overlay with their message; any other state
        // shows the success overlay.
        when (screenState) {
            is ScreenState.Loading -> UiUtils.changeFullscreenDialogState(overlay, "LOADING")
            is ScreenState.Warning -> UiUtils.changeFullscreenDialogState(overlay, "WARNING", null, screenState.errorMessage)
            is ScreenState.Error -> UiUtils.changeFullscreenDialogState(overlay, "WARNING", null, screenState.errorMessage)
            else -> UiUtils.changeFullscreenDialogState(overlay, "SUCCESS")
        }
    }

    override fun showDock(dock: Dock) {
        root.findViewById<TextView>(R.id.tv_pier_name).text = dock.name
        // A pier without working hours shows an empty line.
        root.findViewById<TextView>(R.id.tv_pier_working_time).text = dock.workingTime ?: ""
        adapter.setItems(dock.boats)
    }
}
