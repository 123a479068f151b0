/*
 * Shows the user's stored profile and lets the user refresh it from the server, upload a new
 * avatar, delete the account or log out. init must run first, because every other method reads the
 * lateinit profile that it loads from ProfileRepository. Server results are copied field by field
 * into that same Profile object, saved back through updateProfile and sent to ProfileView through
 * viewState. Deleting the account and logging out both reset the stored profile fields, delete the
 * payment list and delete the car models before they signal the view.
 */
package com.veltalix.demorestaurant.ui.profile

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.RequestResult
import com.veltalix.demorestaurant.data.network.RequestStatusListener
import com.veltalix.demorestaurant.data.network.response.order.ClientProfile
import com.veltalix.demorestaurant.data.network.response.profile.UpdateProfileResult
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.data.storage.mappers.ClientProfileToProfileMapper
import com.veltalix.demorestaurant.util.ErrorUtils
import io.reactivex.disposables.Disposable
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moxy.MvpPresenter
import moxy.presenterScope

class ProfilePresenter(
    val context: Context,
    private val orderRepository: OrderRepository,
    private val tenantRepository: TenantRepository,
    private val profileRepository: ProfileRepository,
    private val clientProfileToProfileMapper: ClientProfileToProfileMapper
) : MvpPresenter<ProfileView>() {

    /**
     * Set by init; reading it before init throws UninitializedPropertyAccessException.
     */
    lateinit var profile: Profile

    fun init() {
        profile = profileRepository.getProfile()
        viewState.showProfile(profile)
    }

    fun deleteProfile() {
        // The delete request runs on the IO dispatcher, and every view call below is switched back
        // to Main with withContext.
        presenterScope.launch(Dispatchers.IO) {
            val result = profileRepository.deleteAccount(profile)
            if (result is RequestResult.Success) {
                clearProfileFields()
                profileRepository.deletePaymentList()
                // The car models are deleted in a separate child coroutine, so the view event
                // below is sent without waiting for it to finish.
                presenterScope.launch {
                    tenantRepository.deleteCarModels()
                }
                // On success the view gets the server's result flag; Warning and Error both send
                // false.
                withContext(Dispatchers.Main) { viewState.deleteAccountEvent(result.data.result) }
            } else if (result is RequestResult.Warning) {
                withContext(Dispatchers.Main) { viewState.deleteAccountEvent(false) }
            } else if (result is RequestResult.Error) {
                withContext(Dispatchers.Main) { viewState.deleteAccountEvent(false) }
            }
        }
    }

    /**
     * Refreshes the profile in memory from the server's client record and saves it; on failure
     * only a warning is shown and profile is left unchanged.
     */
    fun updateClientProfile() {
        tenantRepository.getClientProfile(profile, object : RequestCallbackListener {
            override fun onError(throwable: Throwable) {
                throwable.printStackTrace()
                viewState.showScreenState(
                    ScreenState.Warning(context.getString(ErrorUtils.getErrorDescription(throwable)))
                )
            }

            override fun onSuccess(result: ClientProfile) {
                profile.name = result.name
                profile.surname = result.surname
                profile.birth = result.birth
                profile.photo = result.photo
                // A missing passport is stored as an empty string, not as null.
                profile.passport = result.passport ?: ""
                // Only the first company of the client is stored in the profile
                if (result.clientCompanies.isNotEmpty()) {
                    result.clientCompanies[0].let { item ->
                        profile.corpId = item.companyId ?: ""
                        // Only the company id and name are taken from the entry; INN and address
                        // are reset to empty.
                        profile.corpInn = ""
                        profile.corpName = item.companyName ?: ""
                        profile.corpAddress = ""
                    }
                }
                // The view is updated before the profile is saved.
                viewState.showProfile(profile)
                profileRepository.updateProfile(profile)
                viewState.showScreenState(ScreenState.Success())
            }

            override fun onPostExecute() {}

            override fun onPreExecute(disposable: Disposable) {}
        })
    }

    /**
     * Crops the chosen image to a centred square, scales it down to AVATAR_MAX_SIZE if it is
     * larger, writes it over the same file as a JPEG and uploads that file.
     */
    fun updateProfilePhotoRequest(context: Context, file: File) {
        val options = BitmapFactory.Options()
        options.inPreferredConfig = Bitmap.Config.ARGB_8888
        // decodeFile returns null when the file can't be decoded, and that case shows the same
        // bigger-image warning.
        val bitmap = BitmapFactory.decodeFile(file.path, options) ?: run {
            viewState.showScreenState(ScreenState.Warning(context.getString(R.string.error_choose_bigger_image)))
            return
        }
        // Crop the centre square of the image
        var zoomed = if (bitmap.width >= bitmap.height) {
            // Landscape or square source: the x offset is half the extra width, for example
            // 4000x3000 gives 2000 - 1500 = 500 and a 3000x3000 square.
            Bitmap.createBitmap(bitmap, bitmap.width / 2 - bitmap.height / 2, 0, bitmap.height, bitmap.height)
        } else {
            // Portrait source: the y offset is half the extra height, for example 3000x4000 gives
            // 2000 - 1500 = 500.
            Bitmap.createBitmap(bitmap, 0, bitmap.height / 2 - bitmap.width / 2, bitmap.width, bitmap.width)
        }
        if (zoomed.width > ProfileActivity.AVATAR_MAX_SIZE) {
            zoomed = Bitmap.createScaledBitmap(zoomed, ProfileActivity.AVATAR_MAX_SIZE, ProfileActivity.AVATAR_MAX_SIZE, true)
        }
        // The minimum check runs after the optional downscale and tests the side length of the
        // square.
        if (zoomed.width < ProfileActivity.AVATAR_MIN_SIZE) {
            viewState.showScreenState(ScreenState.Warning(context.getString(R.string.error_choose_bigger_image)))
            return
        }
        // The cropped JPEG at quality 100 overwrites the source file, and that file is the one
        // uploaded.
        val outputStream = BufferedOutputStream(FileOutputStream(file))
        zoomed.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
        // Both bitmaps are recycled once the JPEG is written, because only the file is needed for
        // the upload.
        zoomed.recycle()
        bitmap.recycle()
        outputStream.close()
        orderRepository.updateProfileRequest(profile, profile.phone, file, object : RequestCallbackListener {
            override fun onPreExecute(disposable: Disposable) {
                viewState.showScreenState(ScreenState.Loading)
            }

            override fun onSuccess(result: UpdateProfileResult) {
                // The image file is deleted after success or a non-network error, but kept after
                // an IOException so that a retry can send it again.
                file.delete()
                result.clientProfile?.let { clientProfile ->
                    profile.clientId = clientProfile.clientId.toString()
                    profile.cityId = clientProfile.cityId
                    profile.name = clientProfile.name
                    profile.surname = clientProfile.surname
                    profile.patronymic = clientProfile.patronymic
                    profile.birth = clientProfile.birth
                    profile.email = clientProfile.email
                    profile.photo = clientProfile.photo
                    profileRepository.updateProfile(profile)
                }
                viewState.showScreenState(ScreenState.Success())
                viewState.showProfile(profile)
            }

            override fun onError(throwable: Throwable) {
                // An IOException counts as a network failure, and the dialog's repeat action runs
                // this whole method again on the file that was already cropped.
                if (throwable is IOException) {
                    viewState.showNetworkErrorDialog(object : RequestStatusListener {
                        override fun onRepeat() {
                            updateProfilePhotoRequest(context, file)
                        }
                    })
                } else {
                    file.delete()
                    viewState.showScreenState(
                        ScreenState.Warning(context.getString(ErrorUtils.getErrorDescription(throwable)))
                    )
                }
            }

            override fun onPostExecute() {}
        })
    }

    /**
     * Logout only clears local data and makes no server call; logoutDoneEvent is sent without
     * waiting for the car models to be deleted.
     */
    fun prepareLogout() {
        clearProfileFields()
        profileRepository.deletePaymentList()
        presenterScope.launch {
            tenantRepository.deleteCarModels()
        }
        viewState.logoutDoneEvent()
    }

    /**
     * Resets the stored profile to default values and works on the object returned by getProfile,
     * not through the profile field.
     */
    private fun clearProfileFields() {
        val storedProfile = profileRepository.getProfile()
        storedProfile.clientId = ""
        storedProfile.name = ""
        storedProfile.surname = ""
        storedProfile.patronymic = ""
        storedProfile.birth = ""
        storedProfile.photo = ""
        storedProfile.email = ""
        storedProfile.phone = ""
        storedProfile.phoneMask = ""
        storedProfile.country = ""
        storedProfile.countryCode = ""
        storedProfile.balanceValue = ""
        storedProfile.balanceCurrency = ""
        // Unlike the text fields, these get fixed non-empty defaults instead of empty strings.
        storedProfile.bonusValue = "0.00"
        storedProfile.clientType = "base"
        storedProfile.paymentType = "CASH"
        storedProfile.authorized = false
        storedProfile.colorID = 2132082700
        storedProfile.paymentBonus = 0
        storedProfile.bonusUdsState = 0
        storedProfile.calendar = 0
        profileRepository.updateProfile(storedProfile)
    }
}
