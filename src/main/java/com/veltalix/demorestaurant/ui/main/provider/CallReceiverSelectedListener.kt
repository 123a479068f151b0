/*
 * Turns a contact chosen in the call dialog into an intent, picked by the contact's type string.
 * For the WhatsApp, Viber and Telegram types, the app is opened by a link when it is installed,
 * and its store page is opened when it is not. The link type opens whatever app handles the URI,
 * and the remaining types open the dialer with the value as the number.
 */
package com.veltalix.demorestaurant.ui.main.provider

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.tenant.CityContact
import com.veltalix.demorestaurant.ui.dialog.call.CallDialog
import com.veltalix.demorestaurant.util.AndroidUtils

internal class CallReceiverSelectedListener(private val activity: MainProviderActivity) : CallDialog.OnCallReceiverSelected {
    override fun onSelected(selectedType: CityContact) {
        // This type is not handled here, and nothing is started.
        if (selectedType.type == "CALL_DRIVER_BY_ATS") {
            return
        }

        if (selectedType.type == "CONTACT_TYPE_UNKNOWN_WHATSAPP") {
            if (!AndroidUtils.isAppAvailable(activity, "com.whatsapp")) {
                activity.startActivity(AndroidUtils.getMarketIntent("com.whatsapp"))
            } else {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + selectedType.value)))
            }
        } else if (selectedType.type == "CONTACT_TYPE_UNKNOWN_VIBER") {
            if (!AndroidUtils.isAppAvailable(activity, "com.viber.voip")) {
                activity.startActivity(AndroidUtils.getMarketIntent("com.viber.voip"))
            } else {
                val i = Intent(Intent.ACTION_VIEW, Uri.parse("viber://add?number=" + selectedType.value))
                // setPackage limits the deep link to the Viber app, so no other handler is
                // offered.
                i.setPackage("com.viber.voip")
                activity.startActivity(i)
            }
        } else if (selectedType.type == "CALL_OFFICE") {
            activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + selectedType.value)))
        } else if (selectedType.type == "CONTACT_TYPE_UNKNOWN_TELEGRAM") {
            if (!AndroidUtils.isAppAvailable(activity, "org.telegram.messenger")) {
                activity.startActivity(AndroidUtils.getMarketIntent("org.telegram.messenger"))
            } else {
                var domain = selectedType.value
                if (domain.startsWith("https://t.me/")) {
                    domain = domain.replace("https://t.me/", "@")
                }
                // The first character is always dropped, which assumes the value starts with @.
                // For example, @abc resolves the domain abc.
                val url = "tg://resolve?domain=" + domain.subSequence(1, domain.length)
                val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                activity.startActivity(i)
            }
        } else if (selectedType.type == "CONTACT_TYPE_UNKNOWN_LINK") {
            // Only this branch catches ActivityNotFoundException, because an arbitrary URI may
            // have no handler. When that happens, a long toast is shown instead.
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(selectedType.value)))
            } catch (ex: ActivityNotFoundException) {
                Toast.makeText(activity, activity.getString(R.string.required_app_for_link), Toast.LENGTH_LONG).show()
            }
        } else {
            // Every type not matched above, including unknown ones, falls back to the dialer, just
            // as CALL_OFFICE does.
            activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + selectedType.value)))
        }
    }
}
