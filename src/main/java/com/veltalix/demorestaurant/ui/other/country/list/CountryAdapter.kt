/*
 * Shows countries in a RecyclerView, with each row as one TextView: the country name on the first
 * line and its mask on a second line that is smaller and drawn in another color. The secondary
 * constructor reads theme colors and a text size once, and onBindViewHolder reuses them for every
 * row. setItems replaces the list and redraws it. Tapping a row hands that row's Country to the
 * listener.
 */
package com.veltalix.demorestaurant.ui.other.country.list

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Country

class CountryAdapter() : RecyclerView.Adapter<CountryAdapter.ViewHolder>() {
    private var countryList = emptyList<Country>()
    private var listener: CountrySelectedListener? = null
    /**
     * Passed to getName for every row to choose which name is shown.
     */
    private var isRussianLanguage: Boolean = false
    private var primaryColor: Int = 0
    private var secondaryColor: Int = 0
    private var textSizeSmall: Int = 0

    /**
     * The no-argument primary constructor leaves the list empty, the listener null and both colors
     * at 0. This constructor fills them from the theme.
     */
    constructor(
        context: Context,
        countryList: List<Country>,
        isRussianLanguage: Boolean,
        listener: CountrySelectedListener
    ) : this() {
        this.listener = listener
        this.countryList = countryList
        this.isRussianLanguage = isRussianLanguage
        val ta =
            context.obtainStyledAttributes(intArrayOf(R.attr.content_text, R.attr.content_stroke, R.attr.content_stroke2))
        try {
            primaryColor = ResourcesCompat.getColor(
                context.resources,
                ta.getResourceId(0, R.color.textColorBlack),
                context.theme
            )
            // Index 1, content_stroke, becomes the mask color; if the theme leaves it unset,
            // textColorBlack is used.
            secondaryColor = ResourcesCompat.getColor(
                context.resources,
                ta.getResourceId(1, R.color.textColorBlack),
                context.theme
            )
        } finally {
            // Recycling sits in finally, so the TypedArray is released even if a color lookup
            // throws.
            ta.recycle()
        }
        this.textSizeSmall = context.resources.getDimensionPixelSize(R.dimen.font_size_medium)
    }

    fun setItems(countryList: List<Country>) {
        this.countryList = countryList
        // Rebinds every row without diffing, so any change redraws the whole list.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = countryList[position]
        val name = countryList[position].getName(isRussianLanguage)
        val mask = countryList[position].mask
        // The mask line below the name is drawn in the secondary color and a smaller size
        val text = SpannableString("$name\n$mask")
        // For a name of length 4 and a mask of length 6, the text has 11 characters and the spans
        // cover indices 5 to 11. That styles only the mask and leaves out the newline at index 4.
        text.setSpan(ForegroundColorSpan(secondaryColor), name.length + 1, text.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        text.setSpan(AbsoluteSizeSpan(textSizeSmall), name.length + 1, text.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        holder.itemView.findViewById<TextView>(R.id.tv_country).text = text
        // The lambda captures the item bound now, so the click reports this row's country. With a
        // null listener, the click does nothing.
        holder.itemView.setOnClickListener { listener?.onCountrySelected(item) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_country, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = countryList.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface CountrySelectedListener {
        fun onCountrySelected(country: Country)
    }

}
