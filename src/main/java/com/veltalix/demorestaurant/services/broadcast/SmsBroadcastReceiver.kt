/*
 * Receives SMS Retriever broadcasts and re-broadcasts them inside the app's own package under the
 * "auth_broadcast_sms_code" action. Each retrieved-SMS broadcast produces one outgoing broadcast.
 * The "sms_code" extra, holding the first six-digit run of the message, is added only when the
 * status is SUCCESS.
 */
package com.veltalix.demorestaurant.services.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import java.util.regex.Pattern

class SmsBroadcastReceiver : BroadcastReceiver() {
    companion object {
        // Returns the first six-digit sequence found in the message, or an empty string
        fun extractDigits(input: String?): String {
            val pattern = Pattern.compile("(\\d{6})")
            val matcher = pattern.matcher(input)
            return if (matcher.find()) matcher.group(0) else ""
        }

    }

    override fun onReceive(context: Context, intent: Intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
            val extras = intent.extras
            val status = extras!![SmsRetriever.EXTRA_STATUS] as Status?
            val broadcast = Intent("auth_broadcast_sms_code").setPackage(context.packageName)
            // A missing status or status code falls back to 15, which does not match SUCCESS, so
            // the broadcast is still sent but without an "sms_code" extra.
            when (status?.status?.statusCode ?: 15) {
                CommonStatusCodes.SUCCESS -> {
                    val message = extras[SmsRetriever.EXTRA_SMS_MESSAGE] as String?
                    broadcast.putExtra("sms_code", extractDigits(message))
                }
            }
            context.sendBroadcast(broadcast)
        }
    }
}
