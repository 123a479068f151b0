package com.veltalix.demorestaurant.ui.dialog.autocomplete

import android.app.Dialog
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.await

/** Types [query] into the address search [search] (AutocompleteDialog's dialog) and taps the first row that shows it. */
fun pickAddress(search: Dialog, query: String) {
    search.findViewById<EditText>(R.id.ed_street)!!.setText(query)
    val list = search.findViewById<RecyclerView>(R.id.rv_addresses)!!
    // Retries until a row shows the query text. Rows are matched by text, not position, so the
    // order of results does not matter.
    await("a match for $query") {
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { item ->
            ArrayList<View>().also { item.findViewsWithText(it, query, View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty()
        }
    }.performClick()
}
