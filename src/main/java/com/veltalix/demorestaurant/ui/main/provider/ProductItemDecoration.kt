/*
 * Sets spacing around each item of the activity's content list according to the item's adapter
 * view type. Horizontal margins depend on which grid column an item falls in, which is found
 * through the span size lookup of layoutManagerContent.
 */
package com.veltalix.demorestaurant.ui.main.provider

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.veltalix.demorestaurant.AppParams
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.ui.base.recyclerview.ViewHolderFactory

internal class ProductItemDecoration(private val activity: MainProviderActivity) : DividerItemDecoration(activity, DividerItemDecoration.VERTICAL) {


    /**
     * Left empty so the inherited divider is never drawn, which means only the offsets below take
     * effect.
     */
    public override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {}

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val pos = parent.getChildAdapterPosition(view)
        // A view with no adapter position, such as one being removed, gets no offsets.
        if (pos != RecyclerView.NO_POSITION) {
            // With no adapter the view type is null, so no branch below matches and the rect stays
            // zero.
            val viewType = if (parent.adapter == null) null else parent.adapter!!.getItemViewType(pos)

            // All seven dimensions are read on every call, including for view types that use none
            // of them.
            val spaceSmallMs = activity.resources.getDimensionPixelSize(R.dimen.space_small_ms)
            val spaceSmallS = activity.resources.getDimensionPixelSize(R.dimen.space_small_s)
            val spaceSmallXs = activity.resources.getDimensionPixelSize(R.dimen.space_small_xs)
            val spaceSmallM = activity.resources.getDimensionPixelSize(R.dimen.space_small_m)
            val spaceMediumS = activity.resources.getDimensionPixelSize(R.dimen.space_medium_s)
            val spaceMediumM = activity.resources.getDimensionPixelSize(R.dimen.space_medium_m)
            val spaceMediumMl = activity.resources.getDimensionPixelSize(R.dimen.space_medium_ml)

            if (viewType != null && viewType == ViewHolderFactory.VHOLDER_SECTION_LARGE) {

                // Large sections use 3 columns, or 2 when isMmzMammoth is set. predictLeftColumn
                // holds the last span index, and the code treats that index as the right column.
                val columnCount = if (AppParams.isMmzMammoth) 2 else 3
                val predictLeftColumn = if (AppParams.isMmzMammoth) 1 else 2


                // For example, with 3 columns span 0 gets a medium left margin, span 2 gets a
                // medium right margin, and span 1 gets small margins on both sides. If the layout
                // manager or its lookup is null, neither test matches and the central spacing is
                // used.
                if (activity.layoutManagerContent?.spanSizeLookup?.getSpanIndex(pos, columnCount) == 0) { //Left column
                    outRect.left = spaceMediumM
                } else if (activity.layoutManagerContent?.spanSizeLookup?.getSpanIndex(pos, columnCount) == predictLeftColumn) { //Right column
                    outRect.right = spaceMediumM
                } else { //Central column
                    outRect.left = spaceSmallS
                    outRect.right = spaceSmallS
                }

                outRect.top = spaceSmallMs
                outRect.bottom = spaceSmallMs
            } else if (viewType != null && viewType == ViewHolderFactory.VHOLDER_PRODUCT) {

                // Products always count as a 2-column grid, where the outer side gets the medium
                // margin and the inner side the small one. If the layout manager is null, the
                // right-column spacing applies.
                if (activity.layoutManagerContent?.spanSizeLookup?.getSpanIndex(pos, 2) == 0) { //Left column
                    outRect.left = spaceMediumS
                    outRect.right = spaceSmallMs
                } else {
                    outRect.left = spaceSmallMs
                    outRect.right = spaceMediumS
                }

                outRect.bottom = spaceSmallXs
            } else if (viewType != null && viewType == ViewHolderFactory.VHOLDER_PRODUCT_SECTION_TITLE) {
                outRect.left = spaceMediumS
                outRect.right = spaceMediumS
            } else if (viewType != null && viewType == ViewHolderFactory.VHOLDER_TITLE) {
                outRect.top = spaceSmallMs
                outRect.left = spaceMediumMl
                outRect.right = spaceMediumMl
            } else if (viewType != null && viewType == ViewHolderFactory.VHOLDER_NEWS) {
                outRect.top = spaceSmallS
                outRect.bottom = spaceSmallS
            } else if (viewType != null && viewType == ViewHolderFactory.VHOLDER_PROVIDER) {
                outRect.top = spaceSmallS
                outRect.bottom = spaceSmallS
                outRect.left = spaceMediumM
                outRect.right = spaceMediumM
            } else if (viewType != null && viewType == ViewHolderFactory.VHOLDER_FAKE_SEARCH) {
                outRect.top = spaceSmallM
                outRect.bottom = spaceSmallM
                outRect.left = spaceMediumM
                outRect.right = spaceMediumM
            }
        }
    }
}
