package com.veltalix.demorestaurant.util

import androidx.annotation.StringRes
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.network.ResponseError
import retrofit2.HttpException
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * In getErrorDescription(Throwable) the branch order matters. UnknownHostException,
 * ConnectException and SocketTimeoutException are all IOExceptions, so their branches must stay
 * above the IOException branch. Unknown info codes and any other throwable give error_unknown.
 */
object ErrorUtils {

    /**
     * The message to show for a failed request: no network, a timeout, an HTTP error, or the
     * server's own answer (a ResponseError carries its info code).
     */
    @StringRes
    fun getErrorDescription(throwable: Throwable): Int = when (throwable) {
        is ResponseError -> getErrorDescription(throwable.info)
        is UnknownHostException, is ConnectException -> R.string.error_connecting_internet
        is SocketTimeoutException -> R.string.error_bad_connection
        is HttpException -> R.string.error_internal
        is IOException -> R.string.error_bad_connection
        else -> R.string.error_unknown
    }

    /**
     * The message for an info code the server answers with.
     */
    @StringRes
    fun getErrorDescription(info: String): Int = when (info) {
        "SMS_CODE_INVALID" -> R.string.error_wrong_sms_password
        "REFERRAL_CODE_ERROR" -> R.string.coupon_warning_is_wrong
        "CODE_NOT_FOUND" -> R.string.coupon_warning_not_found
        "CODE_ALREADY_ACTIVATED" -> R.string.referral_system_is_already_activated
        "NEED_AUTHORIZATION" -> R.string.error_auth_required
        "NO_REMAINDERS" -> R.string.required_cart_changed_by_remainders
        "INTERNAL_ERROR" -> R.string.error_internal
        else -> R.string.error_unknown
    }

    /**
     * Sends a non-fatal report to Crashlytics: the exception if given, else one made from the
     * message; the message is also logged with it.
     */
    fun reportException(e: Throwable? = null, message: String? = null) {
        val crashlytics = FirebaseCrashlytics.getInstance()
        // Logged first so the message goes out with this report.
        message?.let { crashlytics.log(it) }
        // With neither argument given, an exception with no message is recorded.
        crashlytics.recordException(e ?: Exception(message))
    }
}
