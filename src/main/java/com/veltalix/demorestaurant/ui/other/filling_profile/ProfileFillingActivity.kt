/*
 * Loads the user's profile through the presenter and then shows it in two tabs, person and
 * organization, each backed by a ProfileFillingFragment that receives the same presenter.profile.
 * The save button asks only the fragment of the selected tab to save its input, and
 * updateProfileRequest hands trimmed text on to the presenter. Network failures open a single
 * retry/settings dialog; on newer Android, returning from the connectivity panel arms a one-shot
 * network callback that runs the dialog's retry path. A second back press within two seconds sends
 * the user to the home screen.
 */
package com.veltalix.demorestaurant.ui.other.filling_profile

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.const_.AppConstants
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.network.RequestStatusListener
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.ui.base.MvpLocalizedCompatActivity
import com.veltalix.demorestaurant.ui.dialog.connectivity_dialog.HasNoConnectionDialog
import com.veltalix.demorestaurant.ui.other.filling_profile.fragment.ProfileFillingFragment
import com.veltalix.demorestaurant.ui.other.filling_profile.fragment.ProfileFillingView
import com.veltalix.demorestaurant.util.isNotShowing
import com.veltalix.demorestaurant.util.show
import com.veltalix.demorestaurant.util.business.BusinessUtils
import com.veltalix.demorestaurant.util.ui.getColorFromAttr
import com.veltalix.demorestaurant.util.ui.getDp
import com.veltalix.demorestaurant.util.ui.hide
import com.veltalix.demorestaurant.util.ui.show
import com.veltalix.demorestaurant.util.ui.UiUtils
import kotlinx.android.synthetic.main.activity_profile_filling.*
import moxy.ktx.moxyPresenter
import org.koin.android.ext.android.getKoin

class ProfileFillingActivity : MvpLocalizedCompatActivity(R.layout.activity_profile_filling),
  ProfileFillingView {

  /**
   * The presenter instance is resolved from the Koin root scope inside Moxy's moxyPresenter
   * factory.
   */
  val presenter: ProfileFillingPresenter by moxyPresenter {
    getKoin().scopeRegistry.rootScope.get()
  }

  /**
   * Time in milliseconds of the last back press; the initial 0 makes the first press always fall
   * into the toast branch.
   */
  private var backPressed: Long = 0

  /**
   * Kept after the dialog is dismissed so the network callback in onActivityResult can still reach
   * its listener; null until the first network error.
   */
  private var dialogError: HasNoConnectionDialog? = null

  private val fragmentList = ArrayList<ProfileFillingFragment>()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setTitle(R.string.profile)

    setSupportActionBar(toolbar)

    // The tabs are not built here; showProfile builds them later and reads presenter.profile.
    presenter.getProfileRequest()
  }

  override fun hideFullscreen() {
    fullscreen_dialog.hide()
    content.show()
  }

  override fun showProfile() {

    // Order matters: index 0 is the person form and index 1 the organization form, matching the
    // title list in PagerAdapter and the selectedTabPosition lookup in the save button.
    fragmentList.add(ProfileFillingFragment("PERSON", presenter.profile))
    fragmentList.add(ProfileFillingFragment("ORGANIZATION", presenter.profile))

    val adapter = PagerAdapter(this, supportFragmentManager, fragmentList)
    view_pager.adapter = adapter

    tab_layout.setupWithViewPager(view_pager)

    // The first tab starts out selected, so it gets the selected styling here; other tabs get it
    // through onTabSelected.
    tab_layout.getTabAt(0)?.view?.let {
      configTab(it)
    }

    tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
      override fun onTabReselected(tab: TabLayout.Tab) {
      }

      override fun onTabUnselected(tab: TabLayout.Tab) {
        (currentFocus as? EditText)?.clearFocus()
        UiUtils.hideKeyboard(this@ProfileFillingActivity, currentFocus)
        tab.view.setBackgroundColor(getColorFromAttr(R.attr.content_stroke3))
      }

      override fun onTabSelected(tab: TabLayout.Tab) {
        configTab(tab.view)
      }

    })

    btn_save_profile.setOnClickListener {
      // Only the visible form is saved; the other tab's fragment is not asked.
      fragmentList[tab_layout.selectedTabPosition].saveInputData(true)
    }
  }

  private class PagerAdapter(
    val context: Context,
    fm: FragmentManager,
    val fragmentList: List<Fragment>
  ) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Titles are looked up by position, so this list must stay in the same order and length as
     * fragmentList.
     */
    private val title = arrayListOf(R.string.profile_type_person,
      R.string.profile_type_organization)

    override fun getPageTitle(position: Int): String {
      return context.getString(title[position])
    }

    override fun getItem(position: Int): Fragment = fragmentList[position]

    override fun getCount(): Int = fragmentList.size
  }
  
  fun updateProfileRequest(profile: Profile, address: String?, inn: String?, name: String?) {
    // Each text is trimmed before it is sent; a null value stays null.
    presenter.updateProfileDataRequest(profile, address?.trim(), inn?.trim(), name?.trim())
  }

  override fun startNextActivity() {
    startActivity(BusinessUtils.getMainScreenIntent(this).apply {
      putExtra("arg_checking_order_status_required", true)
    })
  }

  private fun configTab(tab: TabLayout.TabView) {
    // A 3 dp margin on every side plus the content_bg background marks the selected tab.
    val margin = 3.getDp()
    (tab.layoutParams as LinearLayout.LayoutParams)
      .apply { setMargins(margin, margin, margin, margin) }.also {
        tab.layoutParams = it
      }

    tab.setBackgroundColor(getColorFromAttr(R.attr.content_bg))
  }


  override fun onActivityResult(
    requestCode: Int,
    resultCode: Int,
    data: Intent?
  ) {
    super.onActivityResult(requestCode, resultCode, data)

    // Returning from the internet connectivity settings panel
    if (requestCode == AppConstants.REQUEST_CODE_MANAGE_NETWORK_CONNECTIONS) {
      val connectivityManager =
        getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
      connectivityManager.registerNetworkCallback(
        NetworkRequest.Builder()
          .build(),
        object : ConnectivityManager.NetworkCallback() {
          override fun onAvailable(network: Network) {
            dialogError?.listener?.onLeftClick()
            connectivityManager.unregisterNetworkCallback(this)
          }

          override fun onLost(network: Network) {
            connectivityManager.unregisterNetworkCallback(this)
          }
        }
      )
    }
  }

  override fun showNetworkErrorDialog(listener: RequestStatusListener) {
    // Prevents stacking a second dialog while one is already showing.
    if (dialogError.isNotShowing()) {
      val dialogListener = object : HasNoConnectionDialog.DialogActionListener {
        override fun onLeftClick() {
          dialogError?.dialog?.dismiss()
          listener.onRepeat()
        }

        override fun onRightClick() {
          listener.toSettings()
          dialogError?.dialog?.dismiss()

          // Only the Android Q+ panel is started for a result, which lets onActivityResult set up
          // the retry; the older path opens roaming settings and just resets the screen to
          // Success.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val panelIntent = Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY)
            startActivityForResult(panelIntent, AppConstants.REQUEST_CODE_MANAGE_NETWORK_CONNECTIONS)
          } else {
            val wifi = Intent(Settings.ACTION_DATA_ROAMING_SETTINGS)
            startActivity(wifi)
            showScreenState(ScreenState.Success())
          }
        }
      }
      dialogError =
        HasNoConnectionDialog(
          getString(R.string.error_connecting_internet),
          getString(R.string.button_repeat),
          getString(R.string.button_to_settings),
          dialogListener
        )

      // Not cancelable, so the user must choose either retry or settings.
      dialogError?.isCancelable = false
      dialogError?.show(supportFragmentManager)
    }
  }

  override fun onSupportNavigateUp(): Boolean {
    onBackPressed()
    return true
  }

  override fun onBackPressed() {
    // Example: a press at 10000 ms shows the toast; a press at 11500 ms passes since 12000 > 11500
    // and launches the home screen without finishing this activity.
    if (backPressed + 2000 > System.currentTimeMillis()) {
      val intent = Intent(Intent.ACTION_MAIN)
      intent.addCategory(Intent.CATEGORY_HOME)
      intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
      startActivity(intent)
    } else
      Toast.makeText(
        this, getString(R.string.click_again_to_exit), Toast.LENGTH_SHORT
      ).show()

    // Updated in both branches, so every press restarts the two-second window.
    backPressed = System.currentTimeMillis()
  }

  override fun showScreenState(screenState: ScreenState) {
    // While loading, the button text is replaced by the progress indicator; every other state
    // restores the text.
    button_text.visibility =
      if (screenState is ScreenState.Loading) View.GONE
      else View.VISIBLE
    progress.visibility =
      if (screenState is ScreenState.Loading) View.VISIBLE
      else View.GONE


    // Only Warning adds a snackbar with its message; other states change nothing beyond the
    // visibility above.
    when (screenState) {
      is ScreenState.Loading -> UiUtils.hideKeyboard(this, null)

      is ScreenState.Warning -> UiUtils.showSnackBar(screenState.errorMessage, this)
      else -> {}
    }
  }
}
