/*
 * Resource helpers: dp to pixels by the system display density, theme attribute colours, and
 * compat colour and drawable lookups. Each one also has a plain function form under its own JVM
 * name, which Java callers can use.
 */
package com.veltalix.demorestaurant.util.ui

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import kotlin.math.roundToInt

/** These dp in pixels. */
val Int.dp: Int
    /**
     * The system density needs no context: 16.dp at a density of 2.75 gives 44.
     */
    @JvmName("dpToPixels") get() = (this * Resources.getSystem().displayMetrics.density).roundToInt()

/** These dp in pixels. */
fun Int.getDp(): Int = dp

@JvmName("getDpOf")
fun getDp(value: Int): Int = value.dp

/** The colour the theme gives the attribute. */
@ColorInt
fun Context.getColorFromAttr(@AttrRes attrColor: Int): Int {
    val typedValue = TypedValue()
    theme.resolveAttribute(attrColor, typedValue, true)
    // An attribute that points at a colour resource, such as a selector, is looked up through
    // ContextCompat; a literal colour is held in data itself.
    return if (typedValue.resourceId != 0) ContextCompat.getColor(this, typedValue.resourceId)
    else typedValue.data
}

@ColorInt
@JvmName("getColorFromAttrOf")
fun getColorFromAttr(context: Context, @AttrRes attrColor: Int): Int = context.getColorFromAttr(attrColor)

@ColorInt
fun Context.getColorCompat(@ColorRes colorRes: Int): Int = ContextCompat.getColor(this, colorRes)

/** The drawable (a missing one throws Resources.NotFoundException). */
fun Context.getDrawableCompat(@DrawableRes drawableRes: Int): Drawable =
    requireNotNull(ContextCompat.getDrawable(this, drawableRes))

@JvmName("getDrawableCompatOf")
fun getDrawableCompat(context: Context, @DrawableRes drawableRes: Int): Drawable =
    context.getDrawableCompat(drawableRes)
