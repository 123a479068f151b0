/*
 * Shows the client's profile and sends every user action back to a presenter that Moxy creates
 * from Koin. The presenter loads the profile and reports through the ProfileView callbacks:
 * showProfile, showScreenState, showNetworkErrorDialog, logoutDoneEvent and deleteAccountEvent.
 * Which optional fields appear, and whether delete is offered, is read from preference keys. A
 * picked gallery image is copied to a temp file and passed to the presenter. Each dialog reference
 * is kept in a field, and a new dialog is built only when isNotShowing holds, so repeated taps
 * don't stack copies.
 */
package com.veltalix.demorestaurant.ui.profile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.material.textfield.TextInputLayout
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.const_.AppConstants
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.network.RequestStatusListener
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.ui.base.MvpLocalizedCompatActivity
import com.veltalix.demorestaurant.ui.dialog.confirmation.ConfirmationDialog
import com.veltalix.demorestaurant.ui.dialog.connectivity_dialog.HasNoConnectionDialog
import com.veltalix.demorestaurant.ui.dialog.profile_edit.ProfileEditDialog
import com.veltalix.demorestaurant.ui.login.LoginActivity
import com.veltalix.demorestaurant.util.FileUtils
import com.veltalix.demorestaurant.util.GlideApp
import com.veltalix.demorestaurant.util.business.BusinessUtils
import com.veltalix.demorestaurant.util.isNotShowing
import com.veltalix.demorestaurant.util.show
import com.veltalix.demorestaurant.util.ui.UiUtils
import com.veltalix.demorestaurant.util.ui.hide

import java.io.File
import java.io.IOException
import java.io.InputStream

import kotlinx.android.synthetic.main.activity_profile.*

import moxy.ktx.moxyPresenter

import org.koin.android.ext.android.getKoin

class ProfileActivity : MvpLocalizedCompatActivity(R.layout.activity_profile), ProfileView {

    val presenter: ProfilePresenter by moxyPresenter { getKoin().get<ProfilePresenter>() }

    /**
     * Kept so that onReject can dismiss this exact instance and so that showConfirmationDialog can
     * tell whether one is already up.
     */
    private var confirmationDialog: ConfirmationDialog? = null

    private var dialogProfileEdit: ProfileEditDialog? = null
    /**
     * Also read by the network callback in onActivityResult, which fires this dialog's retry
     * action once a network appears.
     */
    private var dialogError: HasNoConnectionDialog? = null

    private var profile: Profile? = null
    /**
     * When true, the edit dialog opens on first creation and cannot be cancelled, so the user has
     * to save it.
     */
    private var isFilingRequired = false

    companion object {
        const val AVATAR_MAX_SIZE = 600
        const val AVATAR_MIN_SIZE = 300
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle(R.string.profile)
        setSupportActionBar(toolbar as Toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A launch without extras, or without this key, gives false.
        isFilingRequired = intent.extras?.getBoolean("arg_filing_required") ?: false
        img_profile.setOnClickListener {
            preparePickPhoto()
        }

        swipe.setOnRefreshListener {
            presenter.updateClientProfile()
        }

        // The delete button is shown only when the preference flag is enabled.
        delete_profile.visibility = if (!preferencesHelper.isPrefEnabled("SHOW_DELETE_PROFILE_BUTTON")) {
            View.GONE
        } else {
            View.VISIBLE
        }

        delete_profile.setOnClickListener {
            showConfirmationDialog(getString(R.string.question_profile_delete))
        }

        presenter.init()
        // The savedInstanceState check means the edit dialog opens only on the first creation, not
        // again when the activity is recreated from saved state.
        if (isFilingRequired && savedInstanceState == null) {
            openEditProfile()
        }
    }

    /**
     * On accept, only presenter.deleteProfile is called; its outcome comes back through
     * deleteAccountEvent. On reject, the dialog is dismissed.
     */
    private fun showConfirmationDialog(heading: String) {
        if (confirmationDialog.isNotShowing()) {
            confirmationDialog = ConfirmationDialog(heading, object : ConfirmationDialog.ConfirmActionListener {
                override fun onAccept() {
                    presenter.deleteProfile()
                }

                override fun onReject() {
                    confirmationDialog?.dismiss()
                }
            })

            confirmationDialog?.show(supportFragmentManager)
        }
    }

    private fun preparePickPhoto() {
        // The test is strictly above Q, so the permission is asked for only on API 30 and later.
        // On older versions the picker opens directly.
        if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) && !isPermissionGrantedForMediaLocationAccess()) {
            requestPermissionForAccessMediaLocation()
        } else {
            pickPhoto()
        }
    }

    private fun pickPhoto() {
        // The chosen image returns to onActivityResult under REQUEST_CODE_PHOTO_PICKER.
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        startActivityForResult(intent, AppConstants.REQUEST_CODE_PHOTO_PICKER)
    }

    private fun handleProfile(profile: Profile) {
        // Glide loads the photo URI, shows the placeholder until the image arrives, and crops the
        // result to a circle.
        GlideApp.with(this).load(Uri.parse(profile.photo)).placeholder(R.drawable.placeholder_profile).circleCrop().into(img_profile)
        // Joins name and surname with a space: "Ann" and "Lee" give "Ann Lee". An empty name with
        // surname "Lee" gives " Lee", with a leading space.
        val sb = StringBuilder()
        if (profile.name.isNotEmpty()) {
            sb.append(profile.name)
        }
        if (profile.surname.isNotEmpty()) {
            sb.append(" " + profile.surname)
        }
        tv_name.text = sb.toString()
        // The stored phone has no plus sign, so one is added: "15551234" is shown as "+15551234".
        et_phone.setText("+" + profile.phone)
        // Each optional field is filled only if its key is in the configured list, and an empty
        // value is replaced by the R.string.empty text. If the key is absent, the whole input
        // layout is hidden.
        val fields = fieldList
        if (fields.contains("email")) {
            var email = profile.email
            if (email.isEmpty()) {
                email = getString(R.string.empty)
            }
            et_email.setText(email)
        } else {
            val layout: TextInputLayout = (l_email as TextInputLayout)
            layout.hide()
        }
        if (fields.contains("client_id")) {
            var id = profile.clientId
            if (id.isEmpty()) {
                id = getString(R.string.empty)
            }
            et_tenant_id.setText(id)
        } else {
            val layout: TextInputLayout = (l_id as TextInputLayout)
            layout.hide()
        }

        // Set again each time a profile is rendered, which replaces the earlier listener. The
        // logout result arrives later through logoutDoneEvent.
        logout.setOnClickListener { presenter.prepareLogout() }
    }

    /**
     * Drops the first and last characters and splits the rest on commas. An empty or one-character
     * value makes substring throw, which gives an empty array. "[]" gives [""]. In both cases
     * every optional field is hidden.
     */
    private val fieldList: Array<String>
        private get() {
            val fieldList = preferencesHelper.getText("SHOWING_PROFILE_FIELDS")
            return try {
                // The stored value is wrapped in brackets, e.g. "[email,client_id]"
                fieldList.substring(1, fieldList.length - 1).split(",").toTypedArray()
            } catch (e: StringIndexOutOfBoundsException) {
                arrayOf()
            }
        }

    /**
     * The edit dialog, if it is attached, is given every result first so it can handle its own
     * request codes. After that, this activity handles the picker and connectivity-panel codes.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (dialogProfileEdit?.isAdded == true) {
            dialogProfileEdit?.onActivityResult(requestCode, resultCode, data)
        }
        if (requestCode == AppConstants.REQUEST_CODE_PHOTO_PICKER && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val pickedImageUri = data.data
                if (pickedImageUri != null) {
                    var inputStream: InputStream? = null
                    try {
                        inputStream = contentResolver.openInputStream(pickedImageUri)
                        if (inputStream != null) {
                            // Written to the default temp directory with a fixed ".png" suffix,
                            // whatever the picked format is. The presenter receives this activity
                            // together with the file.
                            val photoFile = File.createTempFile("avatar", ".png")
                            with(FileUtils) { photoFile.copyInputStreamToFile(inputStream) }
                            presenter.updateProfilePhotoRequest(this, photoFile)
                        }
                    } catch (e: IOException) {
                        UiUtils.showSnackBar(getString(R.string.error), this)
                        e.printStackTrace()
                    } finally {
                        // The stream is closed whether or not the copy succeeded. A failure to
                        // close is only logged.
                        try {
                            inputStream?.close()
                        } catch (e1: IOException) {
                            e1.printStackTrace()
                        }
                    }
                }
            }
        } else if (requestCode == AppConstants.REQUEST_CODE_MANAGE_NETWORK_CONNECTIONS) {
            // Reached after returning from the connectivity panel, which is started for a result
            // only on API 29 and later. The first available network triggers the dialog's retry
            // and then unregisters the callback. A lost network only unregisters it.
            val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            cm.registerNetworkCallback(NetworkRequest.Builder().build(), object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    dialogError?.listener?.onLeftClick()
                    cm.unregisterNetworkCallback(this)
                }

                override fun onLost(network: Network) {
                    cm.unregisterNetworkCallback(this)
                }
            })
        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_profile, menu)
        val item = menu.findItem(R.id.action_edit_profile)
        // Returning false leaves the click unconsumed, so normal menu handling still runs after
        // the dialog opens.
        item.setOnMenuItemClickListener {
            openEditProfile()
            return@setOnMenuItemClickListener false
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Saving in the dialog calls presenter.init, which reloads the profile and, through
     * showProfile, redraws the screen.
     */
    private fun openEditProfile() {
        if (dialogProfileEdit.isNotShowing()) {
            dialogProfileEdit = ProfileEditDialog(object : ProfileEditDialog.OnProfileSavedListener {
                override fun onProfileSaved(profile: Profile) {
                    presenter.init()
                }
            })
            dialogProfileEdit?.isCancelable = !isFilingRequired
            dialogProfileEdit?.show(supportFragmentManager)
        }
    }

    private fun isPermissionGrantedForMediaLocationAccess(): Boolean {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_MEDIA_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    fun requestPermissionForAccessMediaLocation() {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_MEDIA_LOCATION), AppConstants.REQUEST_CODE_MEDIA_LOCATION)
    }

    /**
     * The picker opens whatever the grant result is, so a refused permission still leads to the
     * gallery.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == AppConstants.REQUEST_CODE_MEDIA_LOCATION) {
            pickPhoto()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // This branch and onSupportNavigateUp both end in onBackPressed, so its rule for returning
        // to the main screen applies to both.
        if (item.itemId == R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Called by the presenter after a load. It also stops a pull-to-refresh spinner started from
     * the swipe listener.
     */
    override fun showProfile(profile: Profile) {
        this.profile = profile
        swipe.isRefreshing = false
        handleProfile(profile)
    }

    /**
     * The dialog cannot be cancelled, so the user must choose either retry or settings. Retry
     * dismisses the dialog and calls onRepeat. Settings opens the connectivity panel for a result
     * on API 29 and later. Older versions open the roaming settings instead and reset the screen
     * to Success, with no automatic retry.
     */
    override fun showNetworkErrorDialog(listener: RequestStatusListener) {
        if (dialogError.isNotShowing()) {
            val description = getString(R.string.error_connecting_internet)
            val btnLeft = getString(R.string.button_repeat)
            val btnRight = getString(R.string.button_to_settings)
            val dialogListener: HasNoConnectionDialog.DialogActionListener = object : HasNoConnectionDialog.DialogActionListener {
                override fun onLeftClick() {
                    dialogError?.dialog?.dismiss()
                    listener.onRepeat()
                }

                override fun onRightClick() {
                    listener.toSettings()
                    dialogError?.dialog?.dismiss()
                    if (Build.VERSION.SDK_INT >= 29) {
                        val intent = Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY)
                        startActivityForResult(intent, AppConstants.REQUEST_CODE_MANAGE_NETWORK_CONNECTIONS)
                    } else {
                        val intent = Intent(Settings.ACTION_DATA_ROAMING_SETTINGS)
                        startActivity(intent)
                        showScreenState(ScreenState.Success())
                    }
                }
            }
            dialogError = HasNoConnectionDialog(description, btnLeft, btnRight, dialogListener)
            dialogError?.isCancelable = false
            dialogError?.show(supportFragmentManager)
        }
    }

    /**
     * Loading hides the keyboard and shows the overlay. Warning shows a snackbar and hides the
     * overlay. Error keeps the overlay up with the message. Any other state hides the overlay.
     * Warning and Error also stop the refresh spinner.
     */
    override fun showScreenState(screenState: ScreenState) {
        when (screenState) {
            is ScreenState.Loading -> {
                UiUtils.hideKeyboard(this, null)
                UiUtils.changeFullscreenDialogState(fullscreen_dialog, "LOADING", null, null)
            }
            is ScreenState.Warning -> {
                swipe.isRefreshing = false
                UiUtils.showSnackBar(screenState.errorMessage, this)
                UiUtils.changeFullscreenDialogState(fullscreen_dialog, "HIDDEN", null, null)

            }
            is ScreenState.Error -> {
                swipe.isRefreshing = false
                UiUtils.changeFullscreenDialogState(fullscreen_dialog, "WARNING", screenState.errorMessage, null)
            }
            else -> UiUtils.changeFullscreenDialogState(fullscreen_dialog, "HIDDEN", null, null)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        // This defaults to true only for a launch without extras; a launch with extras but without
        // this one goes back to the previous activity.
        val toMain = intent.extras?.getBoolean("arg_is_back_to_main") ?: true
        if (toMain) {
            // Opens the main screen with order-status checking turned off and finishes this
            // activity. addFlags(0) adds no flags.
            startActivity(BusinessUtils.getMainScreenIntent(this).addFlags(0).putExtra("arg_checking_order_status_required", false))
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun logoutDoneEvent() {
        // This activity finishes, so pressing back from the login screen doesn't return to a
        // signed-out profile.
        startActivity(Intent(this, LoginActivity::class.java).putExtra("arg_allow_back_action", true))
        finish()
    }

    /**
     * On success the main screen opens with back allowed and this activity finishes. On failure a
     * snackbar is shown and the screen stays as it is.
     */
    override fun deleteAccountEvent(isOk: Boolean) {
        if (isOk) {
            startActivity(BusinessUtils.getMainScreenIntent(this).putExtra("arg_allow_back_action", true))
            finish()
        } else {
            UiUtils.showSnackBar(getString(R.string.error_while_account_delete), this)
        }
    }
}
