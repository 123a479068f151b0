/*
 * Restyles an existing Snackbar's view in place, changing its padding, background, text size and
 * elevation; it does not show the snack.
 */
package com.veltalix.demorestaurant.ui.view

import android.content.Context
import android.util.TypedValue
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.google.android.material.snackbar.Snackbar
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.util.ui.getDrawableCompat

object SnackBarHelper {
    fun configSnack(context: Context, snack: Snackbar) {
        val view = snack.view
        view.setPadding(0, 0, 0, 0)
        view.background = context.getDrawableCompat(R.drawable.snackbar_background)
        val text = view.findViewById<TextView>(R.id.snackbar_text)
        // getDimension already returns pixels, so the pixel unit keeps the size from being scaled
        // a second time.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.font_size_large))
        ViewCompat.setElevation(view, 100f)
    }
}
