/*
 * Shows the client's orders in a list that a Moxy presenter fills. onCreate wires the RecyclerView
 * first and then calls init and getOrderList, and the presenter answers through showScreenState
 * and showOrderList.
 */
package com.veltalix.demorestaurant.ui.orders

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.ui.base.MvpLocalizedCompatActivity
import com.veltalix.demorestaurant.ui.orders.list.OrderListAdapter
import com.veltalix.demorestaurant.ui.tracking.detail_order.DetailOrderActivity
import com.veltalix.demorestaurant.util.ui.UiUtils
import moxy.ktx.moxyPresenter
import org.koin.android.ext.android.get

/**
 * Order history (side menu "orders"): the client's orders from the server; an order opens its
 * details.
 */
class OrdersActivity : MvpLocalizedCompatActivity(), OrdersView {

    /**
     * moxyPresenter ties the presenter to Moxy's lifecycle handling, and get() resolves it from
     * Koin.
     */
    private val presenter: OrdersPresenter by moxyPresenter { get() }

    /**
     * Starts empty; showOrderList supplies the rows.
     */
    private val adapter = OrderListAdapter(emptyList(), object : OrderListAdapter.OrderListListener {
        override fun onOrderSelected(order: Order) {
            // An order with no type is opened as "TAXI".
            startActivity(Intent(this@OrdersActivity, DetailOrderActivity::class.java)
                .putExtra("id", order.orderId)
                .putExtra("number", order.orderNumber)
                .putExtra("type", order.orderType ?: "TAXI")
                .putExtra("arg_allow_back_action", true))
        }
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_orders)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.menu_orders)
        findViewById<RecyclerView>(R.id.rv_orders).apply {
            layoutManager = LinearLayoutManager(this@OrdersActivity)
            adapter = this@OrdersActivity.adapter
        }
        presenter.init()
        presenter.getOrderList()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun showScreenState(screenState: ScreenState) {
        // Every state other than Loading and Success shows the warning with the generic error
        // text.
        when (screenState) {
            is ScreenState.Loading -> UiUtils.changeFullscreenDialogState(findViewById(R.id.fullscreen_dialog), "LOADING")
            is ScreenState.Success -> UiUtils.changeFullscreenDialogState(findViewById(R.id.fullscreen_dialog), "SUCCESS")
            else -> UiUtils.changeFullscreenDialogState(findViewById(R.id.fullscreen_dialog), "WARNING", null, getString(R.string.error))
        }
    }

    override fun showOrderList(orderList: List<Order>) {
        // The empty-list label is shown only for an empty result; the adapter still gets the empty
        // list along with the presenter's profile and its balance currency.
        findViewById<View>(R.id.tv_empty).visibility = if (orderList.isEmpty()) View.VISIBLE else View.GONE
        adapter.setItems(orderList, presenter.profile, presenter.profile.balanceCurrency)
    }
}
