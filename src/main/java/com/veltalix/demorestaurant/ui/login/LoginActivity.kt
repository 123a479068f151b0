/*
 * Hosts the login flow in a navigation host and gathers the phone number, device location and SMS
 * code that its fragments and presenter use. onCreate sets up the toolbar and navigation. When
 * fine-location permission is granted, it reads the last known location for the presenter's
 * fillCity and opens the phone number hint picker; otherwise it asks for the permission and
 * returns. Picked numbers and permission results arrive through onActivityResult and
 * onRequestPermissionsResult and are pushed into the first child fragment of the host. Fragments
 * call onAccept to move on; on that path an SMS retriever starts and a receiver forwards codes to
 * the code screen until onDestroy unregisters it.
 */
package com.veltalix.demorestaurant.ui.login

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.widget.ProgressBar

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentContainerView
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.Task
import com.veltalix.demorestaurant.ClientApp
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.const_.AppConstants
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.data.state.ScreenState.Loading
import com.veltalix.demorestaurant.data.state.ScreenState.Warning
import com.veltalix.demorestaurant.ui.base.MvpLocalizedCompatActivity
import com.veltalix.demorestaurant.ui.login.code.LoginCodeFragment
import com.veltalix.demorestaurant.ui.login.phone.LoginPhoneFragment
import com.veltalix.demorestaurant.util.ErrorUtils
import com.veltalix.demorestaurant.util.ui.UiUtils

import moxy.ktx.moxyPresenter

import org.koin.android.ext.android.get

import timber.log.Timber

/**
 * The presenter comes from Koin through moxyPresenter, so Moxy keeps the same presenter when the
 * activity is recreated and replays its view state into the new instance.
 */
@SuppressLint("LogNotTimber")
class LoginActivity : MvpLocalizedCompatActivity(), LoginView {

    @SuppressLint("MissingPermission")
    companion object {
        /**
         * Request code for the hint picker; onActivityResult acts only on results that carry it.
         */
        private const val RC_HINT = 140
        /**
         * Bundle key under which onAccept passes the timeout to the next destination.
         */
        private const val TIMEOUT_KEY = "TIME_OUT"
    }

    val presenter: LoginPresenter by moxyPresenter { get<LoginPresenter>() }

    private var navController: NavController? = null
    private var navHostFragment: NavHostFragment? = null
    /**
     * Built in requestHint and used there only to create the hint picker intent.
     */
    private var credentialsApiClient: GoogleApiClient? = null
    private var profile: Profile? = null
    private var fusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Holds the last location read here and the last picked number, both set asynchronously and
     * empty until then.
     */
    var currentLocation: LatLng? = null
    var phone: String = ""
    /**
     * Set once the SMS retriever has started and the receiver is about to be registered, so that
     * onDestroy unregisters only a registered receiver.
     */
    private var receiverRegistered = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initToolbar()
        /// Navigation
        navHostFragment = supportFragmentManager.findFragmentById(R.id.auth_host_fragment) as NavHostFragment
        navController = navHostFragment?.navController
        ///Location
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        fusedLocationClient?.let {
            // The last known location is read asynchronously, so currentLocation stays null until
            // the task succeeds, and a null location leaves it unchanged.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                getLastLocationIfApiAvailable().addOnSuccessListener {
                    it?.let { location ->
                        currentLocation = LatLng(location.latitude, location.longitude)
                        presenter.fillCity(currentLocation)
                    }
                }
            } else {
                // Without permission the request is made and onCreate returns here, so the hint
                // picker is not opened on this path; the location is then read in
                // onRequestPermissionsResult.
                checkLocationPermissions()
                return
            }
        }

        //// Attempt to get phone
        checkLocationPermissions()
        requestHint()

    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setTitle(" ")
            // The up arrow shows only when the starting intent has arg_allow_back_action set to
            // true; with no extras, the action bar keeps its default.
            intent.extras?.let {
                setDisplayHomeAsUpEnabled(it.getBoolean("arg_allow_back_action", false))
            }
        }
    }

    private fun requestHint() {
        credentialsApiClient = GoogleApiClient.Builder(this)
            .addApi(Auth.CREDENTIALS_API)
            .build()

        // Asking for phone number identifiers makes the picker offer phone numbers rather than
        // email accounts.
        val hintRequest = HintRequest.Builder()
            .setPhoneNumberIdentifierSupported(true)
            .build()
        val intent = Auth.CredentialsApi.getHintPickerIntent(
            credentialsApiClient!!, hintRequest
        )
        try {
            // The picked result returns to onActivityResult under RC_HINT; if the picker cannot
            // start, the error is only logged.
            startIntentSenderForResult(intent.intentSender, RC_HINT, null, 0, 0, 0, null)
        } catch (e: Exception) {
            Timber.e("in getting Message ${e.localizedMessage}")
        }
    }


    /**
     * The two actions to the main activities count as finishing the login, so
     * action_nav_code_to_mainActivityProvider, for example, sets authFinish to true. When the
     * DISABLE_UNAUTHORIZED_CLIENT preference is enabled, or the action is not a finishing one, the
     * activity navigates; otherwise it returns RESULT_OK to its caller without navigating.
     */
    fun onAccept(action: Int, timeOut: Int) {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val authFinish = action == R.id.action_nav_code_to_mainActivityTaxi ||
                action == R.id.action_nav_code_to_mainActivityProvider

        if (preferencesHelper.isPrefEnabled("DISABLE_UNAUTHORIZED_CLIENT") || !authFinish) {
            navController?.apply {
                val args = Bundle()
                // The destination reads the timeout under TIME_OUT.
                args.putInt(TIMEOUT_KEY, timeOut)
                navigate(action, args)
            }
            // SMS retrieval starts only on the navigation path, after the code screen has been
            // requested. The home and the profile filling take the login's place, as when the
            // splash opens them, so Back there does not return to the used code screen.
            if (authFinish || action == R.id.action_nav_login_to_nav_file_profile) finish() else startSmsListener()
        } else {
            // The keyboard is hidden first; then RESULT_OK goes back to the activity that started
            // this one.
            UiUtils.hideKeyboard(this, currentFocus)
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun startSmsListener() {
        // The receiver is registered only in the success listener, so a failed start registers
        // nothing and is just printed.
        val mClient = SmsRetriever.getClient(this)
        val task = mClient.startSmsRetriever()
        task.addOnSuccessListener {
            receiverRegistered = true
            // From Android 13 on, registration passes an export flag, and RECEIVER_NOT_EXPORTED
            // stops other apps from delivering to this receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(
                this.receiver,
                IntentFilter("auth_broadcast_sms_code"),
                Context.RECEIVER_NOT_EXPORTED
            ) else registerReceiver(this.receiver, IntentFilter("auth_broadcast_sms_code"))
        }

        task.addOnFailureListener { it.printStackTrace() }
    }

    /**
     * ClientApp keeps the requested flag, so the permission is asked at most once for the life of
     * the application object, even when this activity is recreated.
     */
    private fun checkLocationPermissions() {
        val app = application as ClientApp
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
            !app.locationPermissionsWereRequested) {
            ActivityCompat.requestPermissions(this, AppConstants.LOCATION_PERMISSIONS, AppConstants.REQUEST_CODE_PERMISSION_LOCATION)
            app.locationPermissionsWereRequested = true
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            AppConstants.REQUEST_CODE_PERMISSION_LOCATION -> {
                // An empty result array, which arrives when the request is interrupted, counts as
                // a denial; only the first entry is checked.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED
                    ) {
                        // On success, a non-null location goes to fillCity and into
                        // currentLocation; a null one changes nothing.
                        getLastLocationIfApiAvailable().addOnSuccessListener { location ->
                            location?.let {
                                val newLocation = LatLng(it.latitude, it.longitude)
                                presenter.fillCity(newLocation)
                                currentLocation = newLocation
                            }
                        }
                    } else {
                        return
                    }
                } else {
                    // On denial, fillCity still runs, with null in place of a location.
                    presenter.fillCity(null)
                }

                UiUtils.showKeyboard(this, currentFocus)
                ///Phone fragment refresh profile
                val fragment = navHostFragment?.childFragmentManager?.fragments?.get(0)
                if (fragment is LoginPhoneFragment) {
                    fragment.presenter.refreshProfile(false)
                }
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_HINT) {
            if (resultCode == RESULT_OK) {
                val credential = data?.getParcelableExtra<Credential?>(Credential.EXTRA_KEY)
                navHostFragment?.let {
                    // The number is applied only while the phone screen is the host's first child;
                    // otherwise the result is dropped.
                    if (it.childFragmentManager.fragments[0] is LoginPhoneFragment) {
                        credential?.apply {
                            val loginPhoneFragment = it.childFragmentManager.fragments[0] as LoginPhoneFragment
                            // The credential id carries the number; runs of non-digits are
                            // stripped, so "+7 900 123-45-67" becomes "79001234567", which goes to
                            // the phone screen and into phone.
                            loginPhoneFragment.setPhoneNumber(id.trim().replace("\\D+".toRegex(), ""))

                            phone = id.trim().replace("\\D+".toRegex(), "")

                        }
                    }
                }
            }
        }
    }

    /**
     * The returned task completes with a null location when none is cached, so each caller adds
     * its own success listener and checks for null.
     */
    private fun getLastLocationIfApiAvailable(): Task<Location?> {
        // Play services availability is checked first. The last known location is read only on
        // success, and failures are just printed.
        val getLocationTask = GoogleApiAvailability.getInstance()
            .checkApiAvailability(fusedLocationClient!!)
            .onSuccessTask { fusedLocationClient!!.lastLocation }
            .addOnFailureListener { it.printStackTrace() }
        return getLocationTask
    }

    override fun showScreenState(screenState: ScreenState) {
        // The progress bar and the navigation host swap visibility, so during Loading only the
        // spinner shows, and any other state shows the host again.
        findViewById<ProgressBar>(R.id.progress).isVisible = screenState is Loading
        findViewById<FragmentContainerView>(R.id.auth_host_fragment).isVisible = !(screenState is Loading)

        if (screenState is Warning) {
            // A Warning also maps its errorMessage through ErrorUtils to a string resource that is
            // shown in a snackbar.
            UiUtils.showSnackBar(getString(ErrorUtils.getErrorDescription(screenState.errorMessage)), this)
        }
    }

    /**
     * The up arrow is turned on again after going back, as in onAccept.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Stores the profile that the presenter delivers through the view state.
     */
    override fun initVars(profile: Profile) {
        this.profile = profile
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar up arrow is handled the same as Back.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Handles broadcasts with the action auth_broadcast_sms_code. A code is filled in only when
     * the extras hold sms_code and nav_code is the current destination; the first child fragment
     * is then cast to LoginCodeFragment, and a null code string becomes empty.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val extras = intent.extras
            if (extras != null) {
                if (extras.containsKey("sms_code") && navController?.currentDestination?.id == R.id.nav_code) {
                    val fragment: LoginCodeFragment = navHostFragment?.childFragmentManager!!.fragments[0] as LoginCodeFragment
                    fragment.fillCode(extras.getString("sms_code") ?:"")
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The keyboard follows the activity's visibility: it is shown for the focused view on
        // resume and hidden on pause.
        UiUtils.showKeyboard(this, currentFocus)
    }

    override fun onPause() {
        super.onPause()
        UiUtils.hideKeyboard(this, currentFocus)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only a receiver registered by startSmsListener is unregistered, since unregistering one
        // that was never registered would throw.
        if (receiverRegistered) {
            unregisterReceiver(receiver)
        }
    }
}
