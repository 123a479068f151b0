package com.veltalix.demorestaurant.ui.base.recyclerview

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Asks for the next page once the list is scrolled down to its last item, unless a page is
 * loading or the last page is already shown.
 */
abstract class PaginationScrollListener(private val layoutManager: LinearLayoutManager) :
    RecyclerView.OnScrollListener() {

    abstract fun isLastPage(): Boolean

    abstract fun isLoading(): Boolean

    abstract fun loadMoreItems()

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Only a downward scroll (dy > 0) can trigger loading. A list too short to scroll never
        // asks for a second page here.
        if (dy <= 0 || isLoading() || isLastPage()) return
        val visibleItemCount = layoutManager.childCount
        val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
        // With 20 items, the first visible at 14 and 6 children, 6 + 14 >= 20, so the next page is
        // requested. -1 means nothing is visible, and nothing is requested.
        if (firstVisibleItem >= 0 && visibleItemCount + firstVisibleItem >= layoutManager.itemCount) {
            loadMoreItems()
        }
    }
}
