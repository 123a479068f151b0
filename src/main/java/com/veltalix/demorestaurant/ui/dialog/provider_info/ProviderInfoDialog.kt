/*
 * Bottom-sheet dialog that shows one provider's logo, name and description. Its presenter is built
 * from the "provider_id" argument and dependencies taken from Koin, and it calls back showProvider
 * and showProfile. setupDialog must inflate root first, because showProvider finds its views
 * through root, and reading the lateinit before then throws.
 */
package com.veltalix.demorestaurant.ui.dialog.provider_info

import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.shop.Provider
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.shop.ShopRepository
import com.veltalix.demorestaurant.ui.base.BottomSheetStyledMvpDialog
import com.veltalix.demorestaurant.ui.view.AspectRatioImageView
import com.veltalix.demorestaurant.util.GlideApp
import moxy.ktx.moxyPresenter
import org.koin.android.ext.android.getKoin

class ProviderInfoDialog: BottomSheetStyledMvpDialog(), ProviderInfoView {
    val presenter by moxyPresenter {
        // A missing "provider_id" argument makes the !! throw when the presenter is created.
        val providerId = requireArguments().getString("provider_id")!!
        val context = getKoin().get<Context>()
        val profileRepository = getKoin().get<ProfileRepository>()
        val shopRepository = getKoin().get<ShopRepository>()
        ProviderInfoPresenter(context, profileRepository, shopRepository, providerId)
    }

    lateinit var root: View
    lateinit var profile: Profile

    override fun setupDialog(dialog: Dialog, style: Int) {
        root = View.inflate(context, R.layout.dialog_provider_info, null)
        dialog.setContentView(root)
        // Close the dialog when the back key is released
        dialog.setOnKeyListener { _, keyCode, event ->
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.action == KeyEvent.ACTION_UP)) {
                dismiss()
                // Consuming the release stops further back handling; the press itself returns
                // false and passes through.
                true
            } else false
        }
    }

    override fun showProfile(profile: Profile) {
        this.profile = profile
    }

    override fun showProvider(provider: Provider) {
        // The request is tied to the activity, and the placeholder shows while the logo loads.
        GlideApp.with(requireActivity())
            .load(Uri.parse(provider.logo))
            .placeholder(R.drawable.placeholder_provider)
            .into(root.findViewById<AspectRatioImageView>(R.id.iv_provider_logo))
        root.findViewById<TextView>(R.id.tv_title).text = provider.name
        root.findViewById<TextView>(R.id.tv_description).text = provider.description
    }
}
