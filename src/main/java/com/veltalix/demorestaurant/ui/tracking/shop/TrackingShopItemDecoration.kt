package com.veltalix.demorestaurant.ui.tracking.shop

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of the horizontal product photo row on the shop tracking screen: the outer edges of the
 * first and last photo get edgeSize, photos are itemPadding apart, and verticalSize goes above and
 * below. The last photo is told by the fragment's current image list.
 */
class TrackingShopItemDecoration(
    private val edgeSize: Int,
    private val verticalSize: Int,
    private val fragment: TrackingShopFragment,
    private val itemPadding: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view with no adapter position keeps zero offsets.
        if (position == RecyclerView.NO_POSITION) return
        outRect.left = if (position == 0) edgeSize else itemPadding
        // Assumes fragment.imageList has as many items as the adapter. If the counts differ, the
        // last photo gets no right edge.
        outRect.right = if (position == fragment.imageList.size - 1) edgeSize else 0
        outRect.top = verticalSize
        outRect.bottom = verticalSize
    }
}
