/*
 * Shows one news item in a bottom sheet that opens fully expanded at nine tenths of the screen
 * height, with rounded top corners. setupDialog inflates the layout into root, and the show
 * listener from onCreateDialog sizes and expands the sheet. The Moxy presenter loads the item and
 * pushes it into showNews, which fills the layout.
 */
package com.veltalix.demorestaurant.ui.dialog.news_read

import android.app.Dialog
import android.graphics.Outline
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.shop.News
import com.veltalix.demorestaurant.ui.base.BottomSheetStyledMvpDialog
import com.veltalix.demorestaurant.ui.view.AspectRatioImageView
import com.veltalix.demorestaurant.util.GlideApp
import com.veltalix.demorestaurant.util.ui.getDp

import java.text.SimpleDateFormat
import java.util.Locale

import moxy.ktx.moxyPresenter

import org.koin.android.ext.android.getKoin

class NewsReaderDialog : BottomSheetStyledMvpDialog(), NewsReaderView {

    /**
     * Built lazily by Moxy from the news_id argument plus three objects from Koin's root scope,
     * whose types come from the presenter's constructor; a missing argument throws
     * IllegalArgumentException at creation.
     */
    val presenter: NewsReaderPresenter
            by moxyPresenter {
        val newsId = arguments?.getString("news_id") ?: throw IllegalArgumentException("Unknown news_Id")
        NewsReaderPresenter(
            getKoin().scopeRegistry.rootScope.get(),
            getKoin().scopeRegistry.rootScope.get(),
            getKoin().scopeRegistry.rootScope.get(),
            newsId)
    }

    lateinit var root: View

    lateinit var profile: Profile

    override fun setupDialog(dialog: Dialog, style: Int) {
        // showNews reads root, so it relies on this inflation having run first.
        root = View.inflate(context, R.layout.dialog_news_reader, null)
        dialog.setContentView(root)

        val viewOutlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                val radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    5.getDp().toFloat(), resources.displayMetrics);

                // Extend the rect below the view so only the top corners are rounded
                outline.setRoundRect(0, 0, view.width, (view.height + radius).toInt(), radius);
            }
        };
        root.findViewById<ConstraintLayout>(R.id.content).outlineProvider = viewOutlineProvider
        // Without clipping, children such as the logo would draw past the rounded outline.
        root.findViewById<ConstraintLayout>(R.id.content).clipToOutline = true

        // Key-down events return false and go on to default handling; only the release dismisses,
        // so one press closes the dialog once.
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                this.dismiss()
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?) =
        super.onCreateDialog(savedInstanceState).also { dialog ->
            dialog.setOnShowListener { di ->
                val d = di as BottomSheetDialog
                // The sheet container exists only once the dialog is shown; the non-null assertion
                // throws if that id is absent.
                val bottomSheet =
                    d.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
                val behavior = BottomSheetBehavior.from(bottomSheet)
                setupFullHeight(bottomSheet)
                // With collapsing skipped, dragging down hides the sheet instead of stopping at a
                // peek height.
                behavior.skipCollapsed = true
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

    private fun setupFullHeight(bottomSheet: View) {
        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        val h = displayMetrics.heightPixels
        // Integer division: a 1920 px display gives 1920 - 192 = 1728 px.
        val desiredHeight = h - h / 10
        val layoutParams: ViewGroup.LayoutParams = bottomSheet.layoutParams
        layoutParams.height = desiredHeight
        bottomSheet.layoutParams = layoutParams
    }

    override fun showProfile(profile: Profile) {
        this.profile = profile
    }

    override fun showNews(news: News) {
        // Only the two top corners are rounded by 24, matching the sheet's outline; the
        // placeholder shows while the image loads.
        GlideApp
            .with(requireActivity())
            .load(Uri.parse(news.logo))
            .placeholder(R.drawable.placeholder_provider)
            .apply(
                RequestOptions()
                    .transform(GranularRoundedCorners(24f, 24f, 0f, 0f))
            )
            .into(root.findViewById<AspectRatioImageView>(R.id.iv_logo))

        root.findViewById<TextView>(R.id.tv_title).text = news.title
        root.findViewById<TextView>(R.id.tv_description).text = news.text
        // The timestamp is multiplied by 1000 as seconds to milliseconds and printed as day and
        // full month name in the device locale.
        root.findViewById<TextView>(R.id.tv_date).text =
            SimpleDateFormat("dd MMMM", Locale.getDefault()).format(news.timestamp.toLong()*1000L)

    }

}
