/*
 * Lists car models with a switch each so the user can turn models on or off as a filter, keeping
 * at least one on. A model's checked flag is the inverse of its switch. Each accepted click writes
 * into the CarModel inside the current list and passes that whole list to CarFilterListener.
 * setItems swaps in a new list and profile and redraws every row.
 */
package com.veltalix.demorestaurant.ui.dialog.carfilter.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.CarModel
import com.veltalix.demorestaurant.data.model.Profile

class CarFilterAdapter : RecyclerView.Adapter<CarFilterAdapter.ViewHolder> {

    private lateinit var context: Context
    private var modelList = listOf<CarModel>()
    private var profile: Profile? = null
    private lateinit var listener: CarFilterListener

    constructor()

    /**
     * Supplies the context used by the warning dialog and the listener called on every accepted
     * click; both must be set before any row is clicked.
     */
    constructor(
        context: Context,
        modelList: List<CarModel>,
        profile: Profile?,
        listener: CarFilterListener
    ) : this() {
        this.context = context
        this.modelList = modelList
        this.profile = profile
        this.listener = listener
    }

    fun setItems(modelList: List<CarModel>, profile: Profile) {
        this.profile = profile
        this.modelList = modelList
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model: CarModel = modelList[position]
        holder.itemView.findViewById<TextView>(R.id.tv_car_model).text = (model.brand
                + " "
                + model.model)
        holder.itemView.findViewById<SwitchCompat>(R.id.sw_car).isChecked = !model.checked
        // The count covers models whose switch is on; if only one remains and this row's switch is
        // on, this row is that one, so the click is refused. Example: flags true, false, true give
        // a count of 1, and tapping the middle row shows the warning.
        holder.itemView.setOnClickListener {
            // The last selected car cannot be switched off
            if (modelList.filter { !it.checked }.size == 1 && holder.itemView.findViewById<SwitchCompat>(
                    R.id.sw_car
                ).isChecked
            ) {
                warningDialog()
            } else {
                holder.itemView.findViewById<SwitchCompat>(R.id.sw_car).isChecked =
                    !holder.itemView.findViewById<SwitchCompat>(R.id.sw_car).isChecked
                // Read after the flip, so a switch just turned on stores checked false, keeping
                // the inverse relation used at bind time.
                model.checked =
                    !holder.itemView.findViewById<SwitchCompat>(R.id.sw_car).isChecked
                listener.onFilterUpdated(modelList)
            }
        }
    }

    private fun warningDialog() {
        val builder = AlertDialog.Builder(context, R.style.MyCustomAlertDialogTheme)
            .create()
        builder.setTitle(context.getString(R.string.car_choose_auto))
        builder.setButton(
            AlertDialog.BUTTON_POSITIVE,
            context.getString(R.string.navigation_drawer_close)
        )
        { dialogInterface, _ ->
            dialogInterface.dismiss()
        }
        builder.show()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(
            R.layout.item_car_filter,
            parent, false
        )
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return modelList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface CarFilterListener {
        fun onFilterUpdated(carList: List<CarModel>)
    }
}
