/*
 * Builds the drawer menu shared by the home screens from the signed-in state held in the view
 * model. A subclass must set its content view before calling setupSideMenu, because that method
 * looks up rv_navigation, btn_side_menu and drawer_layout by id. From then on, each emission of
 * the view model's profile rebuilds every row, and onResume asks the view model to re-check the
 * profile so the rows follow changes made elsewhere. A tapped row comes back through onClick,
 * which closes the drawer and turns the row id into an intent.
 */
package com.veltalix.demorestaurant.ui.main.taxi

import android.content.Intent
import android.view.View
import androidx.annotation.LayoutRes
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.ui.base.MvpLocalizedCompatActivity
import com.veltalix.demorestaurant.ui.login.LoginActivity
import com.veltalix.demorestaurant.ui.main.taxi.list.NavigationAdapter
import com.veltalix.demorestaurant.ui.orders.OrdersActivity
import com.veltalix.demorestaurant.ui.other.browse.BrowseActivity
import com.veltalix.demorestaurant.ui.other.coupons.CouponActivity
import com.veltalix.demorestaurant.ui.other.news.NewsActivity
import com.veltalix.demorestaurant.ui.other.referral.ReferralActivity
import com.veltalix.demorestaurant.ui.other.settings.SettingsActivity
import com.veltalix.demorestaurant.ui.own_addresses.OwnAddressActivity
import com.veltalix.demorestaurant.ui.payment.PaymentActivity
import com.veltalix.demorestaurant.ui.profile.ProfileActivity
import com.veltalix.demorestaurant.ui.trips.TripsActivity
import com.veltalix.demorestaurant.ui.view.SideNavItem
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * A home with the side menu in a drawer: the taxi home, and the shop home with the same menu. The
 * layout holds drawer_layout, its rv_navigation and the btn_side_menu that opens it. The first row
 * shows the signed-in user (MainTaxiViewModel's profile) and opens the profile, or the login when
 * not signed in; each other row opens its screen.
 */
abstract class SideMenuActivity : MvpLocalizedCompatActivity, NavigationAdapter.OnClickListener {

    constructor() : super()
    constructor(@LayoutRes contentLayoutId: Int) : super(contentLayoutId)

    /**
     * Resolved lazily through Koin on first access, so it is created during setupSideMenu or
     * onResume, whichever runs first. Subclasses use the same instance; MainTaxiActivity reads its
     * current location and ping from it.
     */
    protected val viewModel: MainTaxiViewModel by viewModel()

    /** Sets up the menu of the content view set. */
    protected fun setupSideMenu() {
        // The activity passes itself as the adapter's click listener, so every row tap arrives in
        // onClick below.
        val navigationAdapter = NavigationAdapter(this)
        findViewById<RecyclerView>(R.id.rv_navigation).apply {
            layoutManager = LinearLayoutManager(this@SideMenuActivity)
            adapter = navigationAdapter
        }
        findViewById<View>(R.id.btn_side_menu).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
        }
        // The rows are replaced as a whole list on each emission, observed for this activity's
        // lifecycle; until the first profile arrives the menu has no rows.
        viewModel.profile.observe(this) { navigationAdapter.setNavItemsData(navItems(it)) }
    }

    override fun onResume() {
        super.onResume()
        // The profile may have changed on a screen the menu opened (edited, logged out).
        viewModel.checkProfile()
    }

    /**
     * The list order is the row order, with the profile row always first. For a signed-in user
     * named "Ann" with an empty surname, the template gives "Ann " and trim leaves "Ann". If both
     * names are empty, the title falls back to the profile string. The subtitle is the phone with
     * a "+" added in front.
     */
    private fun navItems(profile: Profile) = listOf(
        if (profile.authorized) SideNavItem(SideNavItem.ID_PROFILE, "${profile.name} ${profile.surname}".trim().ifEmpty { getString(R.string.profile) }, "+" + profile.phone)
        else SideNavItem(SideNavItem.ID_PROFILE, getString(R.string.menu_sign_up), ""),
        SideNavItem(SideNavItem.ID_PAYMENT, getString(R.string.menu_payment), ""),
        SideNavItem(SideNavItem.ID_ADDRESSES, getString(R.string.menu_my_addresses_title), ""),
        SideNavItem(SideNavItem.ID_ORDERS, getString(R.string.menu_orders), ""),
        SideNavItem(SideNavItem.ID_TRIPS, getString(R.string.menu_trips), ""),
        SideNavItem(SideNavItem.ID_TRIPS_CARGO, getString(R.string.menu_trips_cargo), ""),
        SideNavItem(SideNavItem.ID_COUPON, getString(R.string.menu_coupons), ""),
        SideNavItem(SideNavItem.ID_DISCOUNTS, getString(R.string.menu_discounts), ""),
        SideNavItem(SideNavItem.ID_NEWS, getString(R.string.news_and_promotions), ""),
        SideNavItem(SideNavItem.ID_REFERRAL, getString(R.string.menu_invite), ""),
        SideNavItem(SideNavItem.ID_SHARE, getString(R.string.menu_share), ""),
        SideNavItem(SideNavItem.ID_SETTINGS, getString(R.string.menu_options_title), ""),
        SideNavItem(SideNavItem.ID_WEB_INFO, getString(R.string.menu_web_info), ""),
        SideNavItem(SideNavItem.ID_ABOUT, getString(R.string.menu_about), ""),
        SideNavItem(SideNavItem.ID_BECOME_DRIVER, getString(R.string.menu_become_driver), "")
    )

    override fun onClick(item: SideNavItem) {
        // The drawer is closed before the target screen starts, so it is already shut when the
        // user comes back.
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        // Any id not listed here yields null, and the tap then only closes the drawer. The profile
        // row calls loadProfile at tap time instead of reusing the observed profile, so it uses
        // the signed-in state as it stands now.
        val intent = when (item.id) {
            // Back from the profile returns to this home
            SideNavItem.ID_PROFILE -> if (viewModel.loadProfile().authorized) Intent(this, ProfileActivity::class.java).putExtra("arg_is_back_to_main", false)
                else Intent(this, LoginActivity::class.java).putExtra("arg_allow_back_action", true)
            SideNavItem.ID_PAYMENT -> Intent(this, PaymentActivity::class.java)
            SideNavItem.ID_ADDRESSES -> Intent(this, OwnAddressActivity::class.java)
            SideNavItem.ID_ORDERS -> Intent(this, OrdersActivity::class.java)
            // Both trip rows open TripsActivity on its first page; only the is_cargo extra tells
            // them apart.
            SideNavItem.ID_TRIPS -> Intent(this, TripsActivity::class.java).putExtra("is_cargo", false).putExtra("page", 0)
            SideNavItem.ID_TRIPS_CARGO -> Intent(this, TripsActivity::class.java).putExtra("is_cargo", true).putExtra("page", 0)
            SideNavItem.ID_SETTINGS -> Intent(this, SettingsActivity::class.java)
            SideNavItem.ID_COUPON -> Intent(this, CouponActivity::class.java)
            // Discounts and news open the same NewsActivity with no extras, so the two rows lead
            // to the same screen.
            SideNavItem.ID_DISCOUNTS, SideNavItem.ID_NEWS -> Intent(this, NewsActivity::class.java)
            // The three BrowseActivity rows differ only in the type extra, and each passes its own
            // row title as the screen title.
            SideNavItem.ID_ABOUT -> Intent(this, BrowseActivity::class.java).putExtra("type", "ABOUT").putExtra("title", item.title)
            SideNavItem.ID_BECOME_DRIVER -> Intent(this, BrowseActivity::class.java).putExtra("type", "BUILDER").putExtra("title", item.title)
            SideNavItem.ID_WEB_INFO -> Intent(this, BrowseActivity::class.java).putExtra("type", "OFFER_AGREEMENT").putExtra("title", item.title)
            SideNavItem.ID_REFERRAL -> Intent(this, ReferralActivity::class.java)
            // The shared text ends with a store link built from this app's package name; for a
            // package "com.example" it ends in "details?id=com.example".
            SideNavItem.ID_SHARE -> Intent.createChooser(
                Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(
                    Intent.EXTRA_TEXT,
                    getString(R.string.download_app) + ": https://play.google.com/store/apps/details?id=" + packageName
                ),
                getString(R.string.share_with_friends)
            )
            else -> null
        }
        intent?.let { startActivity(it) }
    }
}
