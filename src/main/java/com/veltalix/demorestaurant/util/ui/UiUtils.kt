/*
 * Static helpers for screens: a full-screen overlay that switches between a progress wheel and
 * warning texts, keyboard and snackbar calls, HTML and link-span handling, colour arithmetic, and
 * size lookups. The overlay's inner views are built by overlayContent on the first LOADING or
 * WARNING call and are found again later by their tags. Because of that,
 * changeFullscreenDialogState can be called repeatedly on the same view without stacking children.
 * Each part of the overlay is shown or hidden through the setVisibility extension from
 * ViewVisibility.kt. The other helpers share no state and need no call order.
 */
package com.veltalix.demorestaurant.util.ui

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.URLSpan
import android.util.Size
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.google.android.material.snackbar.Snackbar
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.ui.view.SnackBarHelper
import com.veltalix.demorestaurant.ui.view.TextURLSpanNoUnderline
import kotlin.math.roundToInt

/**
 * Every helper lives in the companion object, so callers use UiUtils.name without creating an
 * instance.
 */
class UiUtils {
    companion object {

        /**
         * Puts a screen's full-screen overlay (the `fullscreen_dialog` view) in a state: "LOADING"
         * covers the screen with a progress wheel, "WARNING" with [stateInfo] and [message] (an
         * unknown error when both are null), "HIDDEN" (or anything else) takes it away.
         */
        fun changeFullscreenDialogState(
            dialogView: View?,
            state: String,
            stateInfo: String? = null,
            message: String? = null
        ) {
            // A null view makes the whole call do nothing, not even hide.
            dialogView ?: return
            // Any other state hides the overlay and returns before overlayContent runs, so hiding
            // never builds the inner views.
            if (state != "LOADING" && state != "WARNING") {
                dialogView.visibility = View.GONE
                return
            }
            val warning = state == "WARNING"
            // info is null while loading. For a warning with neither text, it falls back to the
            // unknown-error string; otherwise it is stateInfo, which may be null. For example,
            // WARNING with stateInfo null and message "No route" shows only the message line.
            val info = when {
                !warning -> null
                stateInfo == null && message == null -> dialogView.context.getString(R.string.error_unknown)
                else -> stateInfo
            }
            val content = overlayContent(dialogView)
            // These lookups are null-safe because overlayContent gives null when dialogView is not
            // a ViewGroup; in that case only the overlay's own visibility changes.
            content?.findViewWithTag<View>(TAG_PROGRESS)?.setVisibility(!warning)
            content?.findViewWithTag<TextView>(TAG_INFO)?.apply {
                text = info
                // An empty or null info hides its line instead of leaving a blank gap.
                setVisibility(!info.isNullOrEmpty())
            }
            content?.findViewWithTag<TextView>(TAG_MESSAGE)?.apply {
                // The message is cleared while loading, so an earlier warning's text does not
                // linger under the wheel.
                text = if (warning) message else null
                setVisibility(warning && !message.isNullOrEmpty())
            }
            dialogView.visibility = View.VISIBLE
        }

        /**
         * The tags mark the built views, so later calls find them with findViewWithTag instead of
         * keeping references.
         */
        private const val TAG_CONTENT = "fullscreen_dialog_content"
        private const val TAG_PROGRESS = "fullscreen_dialog_progress"
        private const val TAG_INFO = "fullscreen_dialog_info"
        private const val TAG_MESSAGE = "fullscreen_dialog_message"

        /** The overlay's progress wheel and texts, put into it on first use. */
        private fun overlayContent(dialogView: View): ViewGroup? {
            // Only a ViewGroup can hold the built content; any other view gets none.
            val overlay = dialogView as? ViewGroup ?: return null
            // If the tagged container already exists it is reused, which keeps repeated state
            // changes from adding a second set of views.
            overlay.findViewWithTag<ViewGroup>(TAG_CONTENT)?.let { return it }
            val context = overlay.context
            // The overlay covers the screen and takes its touches while shown.
            overlay.setBackgroundColor(context.getColorFromAttr(R.attr.content_bg))
            overlay.isClickable = true
            val padding = 24.dp
            val content = LinearLayout(context).apply {
                tag = TAG_CONTENT
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                setPadding(padding, padding, padding, padding)
                addView(ProgressBar(context).apply { tag = TAG_PROGRESS })
                addView(TextView(context).apply {
                    tag = TAG_INFO
                    gravity = Gravity.CENTER
                    setTextColor(context.getColorFromAttr(R.attr.content_text))
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                })
                addView(TextView(context).apply {
                    tag = TAG_MESSAGE
                    gravity = Gravity.CENTER
                    setTextColor(context.getColorFromAttr(R.attr.content_stroke))
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                })
            }
            // The container fills the overlay, and its own CENTER gravity centres the wheel and
            // the two texts stacked beneath it.
            overlay.addView(
                content,
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER
                )
            )
            return content
        }

        /** Hides the keyboard from [view], or else from whatever has the focus. */
        fun hideKeyboard(activity: Activity, view: View? = null) {
            // The token comes from the given view, then the focused view, then the window's decor
            // view. If none has a window token, nothing is hidden.
            val token = (view ?: activity.currentFocus ?: activity.window?.decorView)?.windowToken ?: return
            (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(token, 0)
        }

        fun showKeyboard(context: Context, view: View?) {
            view ?: return
            // Focus is requested first because showSoftInput acts on a focused view.
            view.requestFocus()
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }

        /**
         * Without a view, the snackbar anchors to the activity's content root.
         */
        fun showSnackBar(message: String, activity: Activity) = showSnackBar(message, null, activity)

        /** A snackbar in the app's look at the bottom of [view], or of the activity's content. */
        fun showSnackBar(message: String, view: View?, activity: Activity) {
            // If neither a view nor the content root is found, no snackbar is shown.
            val parent = view ?: activity.findViewById(android.R.id.content) ?: return
            val snackbar = Snackbar.make(parent, message, Snackbar.LENGTH_LONG)
            // Styling is applied before show(), so the snackbar appears already in the app's look.
            SnackBarHelper.configSnack(activity, snackbar)
            snackbar.show()
        }

        /**
         * API 24 and above take the mode flag; older releases use the deprecated one-argument
         * form.
         */
        fun fromHtml(html: String): Spanned =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
            else @Suppress("DEPRECATION") Html.fromHtml(html)

        /** [color] with its alpha set to [ratio] (0 transparent … 1 opaque). */
        fun getColorWithAlpha(color: Int, ratio: Float): Int =
            Color.argb((Color.alpha(color) * ratio).roundToInt(), Color.red(color), Color.green(color), Color.blue(color))

        fun getStatusBarHeight(context: Context): Int {
            // The system's own dimension is looked up by name. An id of 0 means it was not found,
            // and the height is then 0.
            val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
        }

        fun getToolbarHeight(context: Context): Int {
            val value = TypedValue()
            // resolveAttribute with resolveRefs true follows references. The complex value is
            // converted with the display density, so 56dp at density 3 gives 168 px. The result is
            // 0 when the theme lacks the attribute.
            return if (context.theme.resolveAttribute(android.R.attr.actionBarSize, value, true))
                TypedValue.complexToDimensionPixelSize(value.data, context.resources.displayMetrics)
            else 0
        }

        /**
         * Luminance runs from 0 for black to 1 for white, so mid-grey 0xFF808080, at about 0.22,
         * counts as dark.
         */
        fun isColorDark(color: Int): Boolean = ColorUtils.calculateLuminance(color) < 0.5

        /**
         * Takes the underline off the links of [textView]: web addresses open in a browser tab
         * whose toolbar has [color], other link targets (keys like "OFFER_AGREEMENT") in the app's
         * own document screen.
         */
        fun stripUnderlines(textView: TextView, color: Int) {
            // The text is copied into a SpannableString so its spans can be swapped; assigning it
            // back at the end replaces the view's text.
            val text = SpannableString(textView.text)
            for (span in text.getSpans(0, text.length, URLSpan::class.java)) {
                // Start and end are read before removal, because a removed span no longer reports
                // its position.
                val start = text.getSpanStart(span)
                val end = text.getSpanEnd(span)
                text.removeSpan(span)
                // Any URL starting with "http", https included, is treated as a web address. Every
                // other URL is passed on as a document key.
                val type = if (span.url.startsWith("http")) TextURLSpanNoUnderline.TYPE_URL
                else TextURLSpanNoUnderline.TYPE_HTML
                text.setSpan(TextURLSpanNoUnderline(span.url, color, type), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            textView.text = text
        }

        fun getScreenSize(activity: Activity): Size {
            // The width and height come from the resources' current display metrics, in pixels.
            val metrics = activity.resources.displayMetrics
            return Size(metrics.widthPixels, metrics.heightPixels)
        }

        /** The [index]th letter of the Latin alphabet: 0 gives "a". */
        fun getAlphabetChar(index: Int): String = ('a' + index).toString()
    }
}
