/*
 * Maps list items to RecyclerView view types, and maps those view types to inflated view holders.
 * getItemType checks an item's runtime class, and for some classes a field, then returns one of
 * the integer constants in the companion object. createViewHolder takes that same integer,
 * inflates the matching layout without attaching it and wraps it in the matching holder, so every
 * constant one returns needs a branch in the other. The nested Footer, ContentPlug, Divider and
 * FullSpanTitle items are drawn by the holders declared at the end. Several branches mark their
 * view full-span when the list uses a staggered grid.
 */
package com.veltalix.demorestaurant.ui.base.recyclerview

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.PaymentType
import com.veltalix.demorestaurant.data.model.StoryItem
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.boat.Boat
import com.veltalix.demorestaurant.data.model.boat.TimetableItem
import com.veltalix.demorestaurant.data.model.order.OrderChatItem
import com.veltalix.demorestaurant.data.model.shop.CartItem
import com.veltalix.demorestaurant.data.model.shop.CategoryTitle
import com.veltalix.demorestaurant.data.model.shop.News
import com.veltalix.demorestaurant.data.model.shop.Product
import com.veltalix.demorestaurant.data.model.shop.Provider
import com.veltalix.demorestaurant.data.model.shop.Section
import com.veltalix.demorestaurant.data.model.shop.Specialization
import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddress
import com.veltalix.demorestaurant.data.model.shop.filter.ProductProperty
import com.veltalix.demorestaurant.data.model.shop.filter.Property
import com.veltalix.demorestaurant.data.model.shop.filter.PropertyType
import com.veltalix.demorestaurant.data.model.shop.search.FakeSearchButton
import com.veltalix.demorestaurant.data.model.shop.search.SearchTag
import com.veltalix.demorestaurant.data.model.tariff.Tariff
import com.veltalix.demorestaurant.ui.boats.list.TimetableViewHolder
import com.veltalix.demorestaurant.ui.dialog.boats_package.filter.list.BoatViewHolder
import com.veltalix.demorestaurant.ui.dialog.chat.list.ChatLayoutViewHolder
import com.veltalix.demorestaurant.ui.dialog.product_filter.list.ProductPropertyTypeViewHolder
import com.veltalix.demorestaurant.ui.dialog.product_filter.list.ProductPropertyViewHolder
import com.veltalix.demorestaurant.ui.dialog.product_filter.list.PropertyViewHolder
import com.veltalix.demorestaurant.ui.dialog.provider_addresses_polygon.list.ProviderAddressViewHolder
import com.veltalix.demorestaurant.ui.main.provider.list.holder.ProductNewsViewHolder
import com.veltalix.demorestaurant.ui.main.provider.list.holder.ProductOfferViewHolder
import com.veltalix.demorestaurant.ui.main.provider.list.holder.ProductSectionTitleViewHolder
import com.veltalix.demorestaurant.ui.main.provider.list.holder.ProviderCatalogProductViewHolder
import com.veltalix.demorestaurant.ui.main.provider.list.holder.ProviderCatalogSectionLargeViewHolder
import com.veltalix.demorestaurant.ui.main.provider.list.holder.ProviderItemViewHolder
import com.veltalix.demorestaurant.ui.main.provider.list.holder.ProviderSpecializationViewHolder
import com.veltalix.demorestaurant.ui.main.provider.list.holder.SearchFakeViewHolder
import com.veltalix.demorestaurant.ui.main.provider.list.holder.StoryViewHolder
import com.veltalix.demorestaurant.ui.main.taxi.list.TariffViewHolder
import com.veltalix.demorestaurant.ui.shop.cart.list.CartItemViewHolder
import com.veltalix.demorestaurant.ui.shop.checkout.list.PaymentMiniViewHolder
import com.veltalix.demorestaurant.ui.shop.search_items.list.SearchTagViewHolder
import com.veltalix.demorestaurant.util.ui.getColorFromAttr
import kotlinx.android.synthetic.main.item_content_plug.view.tv_text
import kotlinx.android.synthetic.main.item_divider.view.divider
import kotlinx.android.synthetic.main.item_view_holder_title.view.tv_title

/**
 * Has no state of its own; the two mapping functions live in the companion object and need no
 * instance.
 */
class ViewHolderFactory {
    /**
     * Marker item for the loading footer; getItemType maps it to FOOTER_LOADER, which
     * createViewHolder turns into a LoaderViewHolder.
     */
    class Footer : IHasId {
        private val FOOTER_LOADER_ID: String = "Footer_loader"

        /**
         * The id is the same for every footer, so any two footers count as the same item when
         * compared by id.
         */
        override fun getUniqueId(): String {
            return FOOTER_LOADER_ID
        }
        override fun hashCode(): Int {
            return FOOTER_LOADER_ID.hashCode()
        }
        /**
         * Any two Footer instances are equal, which matches the constant hashCode above; only the
         * class is compared because there are no fields.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            // The cast only repeats the type check made on the line above.
            other as Footer

            return true
        }
    }
    /**
     * Placeholder item that shows a message with an icon above it. resourceId is passed as a
     * drawable resource to setCompoundDrawablesWithIntrinsicBounds in ContentPlugViewHolder, where
     * 0 means no icon.
     */
    class ContentPlug(val text: String, val resourceId: Int) : IHasId {
        private val VHOLDER_PLUG_CONTENT: String = "content_plug"

        /**
         * Every placeholder shares this id, so comparison by id treats placeholders with different
         * text as the same item, while equals below still tells them apart.
         */
        override fun getUniqueId(): String {
            return VHOLDER_PLUG_CONTENT
        }
        /**
         * A constant hash stays consistent with equals, because equal placeholders trivially share
         * it, though all placeholders land in the same hash bucket.
         */
        override fun hashCode(): Int {
            return VHOLDER_PLUG_CONTENT.hashCode()
        }
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as ContentPlug

            // Two placeholders are equal only when both text and icon match; the same text with
            // resourceId 0 and with resourceId 5 gives two unequal items.
            if (text != other.text) return false
            if (resourceId != other.resourceId) return false
            if (VHOLDER_PLUG_CONTENT != other.VHOLDER_PLUG_CONTENT) return false

            return true
        }
    }

    /**
     * Spacer item; DividerViewHolder reads dividerType to choose the spacer's height.
     */
    class Divider(val dividerType: Int) : IHasId {
        private val DIVIDER_ID: String = "content_divider"

        /**
         * Shared by all dividers, so id-based comparison cannot tell two dividers apart, while
         * equals below also compares dividerType.
         */
        override fun getUniqueId(): String {
            return DIVIDER_ID
        }
        override fun hashCode(): Int {
            return DIVIDER_ID.hashCode()
        }
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Divider

            if (dividerType != other.dividerType) return false
            if (DIVIDER_ID != other.DIVIDER_ID) return false

            return true
        }
    }

    /**
     * Title item drawn by FullSpanViewHolder; size takes one of the SPAN_TITLE_* constants, and
     * its default of 0 equals SPAN_TITLE_BIG.
     */
    class FullSpanTitle (var text: String, var size: Int = 0): IHasId {
        /**
         * The id includes the text, so titles with different text get different ids; the text
         * "Menu" gives "FULL_SPAN_TITLEMenu". Both fields are var, so reassigning text changes the
         * id and hash of an existing instance.
         */
        override fun getUniqueId(): String {
            return FULL_SPAN_TITLE_ID + text
        }

        /**
         * Only text is compared, so two titles with equal text but different size are equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as FullSpanTitle

            if (text != other.text) return false

            return true
        }

        /**
         * Built from text and a constant only, so it agrees with equals, which also ignores size.
         */
        override fun hashCode(): Int {
            return 31 * text.hashCode() + FULL_SPAN_TITLE_ID.hashCode()
        }

        companion object {
            const val SPAN_TITLE_BIG: Int = 0
            const val SPAN_TITLE_MEDIUM: Int = 1
            const val SPAN_TITLE_SMALL: Int = 2

            const val FULL_SPAN_TITLE_ID = "FULL_SPAN_TITLE"
        }

    }

    /**
     * View type ids. Content types run from 101 to 122, and the footer, placeholder and divider
     * types from 202 to 204. Values must stay distinct, because the when chains below compare by
     * equality and take the first match.
     */
    companion object {
        val VHOLDER_SECTION_SMALL = 101
        val VHOLDER_SECTION_LARGE = 102 //item with sections to categories

        val VHOLDER_PRODUCT = 103
        val VHOLDER_PRODUCT_PROPERTY = 104
        val VHOLDER_PRODUCT_SECTION_TITLE = 105
        val VHOLDER_TITLE = 106
        val VHOLDER_NEWS = 107
        val VHOLDER_SPECIALIZATION = 108
        val VHOLDER_PROVIDER = 109
        val VHOLDER_FILTER_TITLE = 110
        val VHOLDER_FILTER_PROPERTY = 111
        val VHOLDER_BOAT = 112
        val VHOLDER_BOAT_TIMETABLE = 113
        val VHOLDER_CART_LIST = 114
        val VHOLDER_FAKE_SEARCH = 115
        val VHOLDER_SEARCH_TAGS = 116
        val VHOLDER_CHAT = 117
        val VHOLDER_PAYMENT = 118
        val VHOLDER_TARIFF = 119
        val VHOLDER_PROVIDER_ADDRESS = 120
        val VHOLDER_PRODUCT_OFFER = 121
        val VHOLDER_STORY_ITEM = 122

        val FOOTER_LOADER = 202
        val VHOLDER_PLUG_CONTENT = 203
        val DIVIDER : Int = 204

        /**
         * Inflates the layout for viewType and returns its holder. It returns null when viewType
         * matches no branch, including the 0 that getItemType returns for unknown items. Passing
         * false to inflate leaves attaching the view to RecyclerView, while the container still
         * supplies layout params for the view's root.
         */
        fun createViewHolder(viewType: Int, layoutInflater: LayoutInflater,
                             container: ViewGroup?): BaseViewHolder<*>? {
            // Stays null unless one of the branches below assigns it.
            var baseViewHolder: BaseViewHolder<*>? = null
            when {
                viewType == VHOLDER_SECTION_LARGE -> {
                    val view = layoutInflater.inflate(R.layout.item_provider_section, container, false)
                    baseViewHolder = ProviderCatalogSectionLargeViewHolder(view)
                }
                viewType == VHOLDER_PRODUCT -> {
                    val view = layoutInflater.inflate(R.layout.item_product, container, false)
                    baseViewHolder = ProviderCatalogProductViewHolder(view)
                }
                viewType == VHOLDER_PRODUCT_OFFER -> {
                    val view = layoutInflater.inflate(R.layout.item_product_offer, container, false)
                    baseViewHolder = ProductOfferViewHolder(view)
                }
                viewType == VHOLDER_PRODUCT_PROPERTY -> {
                    val view = layoutInflater.inflate(R.layout.item_product_filter_tag, container, false)
                    baseViewHolder = ProductPropertyViewHolder(view)
                }

                viewType == VHOLDER_PRODUCT_SECTION_TITLE -> {
                    val view = layoutInflater.inflate(R.layout.item_product_category_title, container, false)
                    // With a parent given, the inflater builds these params from the RecyclerView,
                    // which asks its layout manager, so they are
                    // StaggeredGridLayoutManager.LayoutParams only under a staggered grid. Under
                    // other layout managers, or with a null container, the check fails and the
                    // view keeps its single-column size.
                    val layoutParams = view.layoutParams
                    if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
                        // Full span stretches the title across all columns instead of placing it
                        // in one of them.
                        layoutParams.isFullSpan = true
                    }
                    baseViewHolder = ProductSectionTitleViewHolder(view)
                }
                viewType == VHOLDER_TITLE -> {
                    val view = layoutInflater.inflate(R.layout.item_view_holder_title, container, false)
                    val layoutParams = view.layoutParams
                    if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
                        layoutParams.isFullSpan = true
                    }
                    baseViewHolder = FullSpanViewHolder(view)
                }
               // Filter group titles take the whole row, like the other titles.
               viewType == VHOLDER_FILTER_TITLE -> {
                val view = layoutInflater.inflate(R.layout.item_filter_holder_title, container, false)
                val layoutParams = view.layoutParams
                if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
                    layoutParams.isFullSpan = true
                }
                baseViewHolder = ProductPropertyTypeViewHolder(view)
            }
                // News cards also span every column of a staggered grid.
                viewType == VHOLDER_NEWS -> {
                    val view = layoutInflater.inflate(R.layout.item_provider_news, container, false)
                    val layoutParams = view.layoutParams

                    if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
                        layoutParams.isFullSpan = true
                    }
                    baseViewHolder = ProductNewsViewHolder(view)
                }
                viewType == VHOLDER_SPECIALIZATION -> {
                    val view = layoutInflater.inflate(R.layout.item_shop_specialization, container, false)
                    baseViewHolder = ProviderSpecializationViewHolder(view)
                }
                    viewType == VHOLDER_STORY_ITEM -> {
                    val view = layoutInflater.inflate(R.layout.item_story, container, false)
                    baseViewHolder = StoryViewHolder(view)
                }
                viewType == VHOLDER_PAYMENT -> {
                    val view = layoutInflater.inflate(R.layout.item_payment_icon, container, false)
                    baseViewHolder = PaymentMiniViewHolder(view)
                }
                viewType == VHOLDER_PROVIDER -> {
                    val view = layoutInflater.inflate(R.layout.item_provider_large, container, false)
                    val layoutParams = view.layoutParams
                    // Provider cards fill the whole row rather than one column.
                    if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
                        layoutParams.isFullSpan = true
                    }
                    baseViewHolder = ProviderItemViewHolder(view)
                }
                viewType == VHOLDER_PROVIDER_ADDRESS -> {
                    val view = layoutInflater.inflate(R.layout.item_provider_address_delivery, container, false)
                    baseViewHolder = ProviderAddressViewHolder(view)
                }
                viewType == VHOLDER_CHAT -> {
                    val view = layoutInflater.inflate(R.layout.item_chat, container, false)
                    baseViewHolder = ChatLayoutViewHolder(view)
                }
                // Each filter property row is made full-span in the same way as the titles.
                viewType == VHOLDER_FILTER_PROPERTY -> {
                    val view = layoutInflater.inflate(R.layout.item_filter_property, container, false)
                    val layoutParams = view.layoutParams
                    if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
                        layoutParams.isFullSpan = true
                    }
                    baseViewHolder = PropertyViewHolder(view)
                }
                viewType == VHOLDER_BOAT -> {
                    val view = layoutInflater.inflate(R.layout.item_boat_filter, container, false)
                    baseViewHolder = BoatViewHolder(view)
                }
                viewType == VHOLDER_BOAT_TIMETABLE -> {
                    val view = layoutInflater.inflate(R.layout.item_timetable_interval, container, false)
                    baseViewHolder =
                        TimetableViewHolder(
                            view
                        )
                }
                viewType == VHOLDER_CART_LIST -> {
                    val view = layoutInflater.inflate(R.layout.item_cart_list, container, false)
                    baseViewHolder = CartItemViewHolder(view)
                }
                // The search bar stretches across the full width of the grid.
                viewType == VHOLDER_FAKE_SEARCH -> {
                    val view = layoutInflater.inflate(R.layout.item_fake_search, container, false)
                    val layoutParams = view.layoutParams
                    if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
                        layoutParams.isFullSpan = true
                    }
                    baseViewHolder = SearchFakeViewHolder(view)
                }
                viewType == VHOLDER_TARIFF -> {
                    val view = layoutInflater.inflate(R.layout.item_tariff_root, container, false)
                    baseViewHolder = TariffViewHolder(view)
                }
                viewType == VHOLDER_SEARCH_TAGS -> {
                    val view = layoutInflater.inflate(R.layout.item_search_tag, container, false)
                    baseViewHolder = SearchTagViewHolder(view)
                }
                // The footer holder binds nothing; the inflated progress layout is shown as it is.
                viewType == FOOTER_LOADER -> {
                    val view: View = layoutInflater.inflate(
                        R.layout.item_footer_progress, container,
                        false
                    )
                    baseViewHolder =
                        LoaderViewHolder(
                            view
                        )
                }
                // The placeholder spans all columns, so its message is not squeezed into one
                // column.
                viewType == VHOLDER_PLUG_CONTENT -> {
                    val view: View = layoutInflater.inflate(
                        R.layout.item_content_plug, container,
                        false
                    )
                    val layoutParams = view.layoutParams
                    if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
                        layoutParams.isFullSpan = true
                    }
                    baseViewHolder = ContentPlugViewHolder(view)
                }
                // The divider is not marked full-span, so under a staggered grid it occupies a
                // single column.
                viewType == DIVIDER -> {
                    val view: View = layoutInflater.inflate(
                        R.layout.item_divider, container,
                        false
                    )
                    baseViewHolder =
                        DividerViewHolder(
                            view
                        )
                }
            }
            // Null tells the caller that the view type has no holder.
            return baseViewHolder
        }



        /**
         * Returns the view type constant that createViewHolder expects for this item, chosen by
         * runtime class; a null item or an unlisted class gives 0.
         */
        fun getItemType(item: Any?): Int {
            // 0 matches no constant above, so it falls through every branch of createViewHolder,
            // which then returns null.
            var itemType = 0
            // Branches are tried top to bottom and the first true one wins, so narrower conditions
            // must come before broader ones on the same class.
            when {
                (item is Section) -> {
                    itemType = VHOLDER_SECTION_LARGE
                }
                (item is PaymentType) -> itemType =  VHOLDER_PAYMENT
                (item is Product && item.isProductOffer) -> {
                    // The offer check must come before the plain Product branch; if the two were
                    // swapped, every Product would get VHOLDER_PRODUCT and no offer holder would
                    // be built.
                    itemType = VHOLDER_PRODUCT_OFFER
                }
                (item is Product) -> {
                    itemType = VHOLDER_PRODUCT
                }
               (item is ProductProperty) -> itemType =  VHOLDER_PRODUCT_PROPERTY
                (item is Boat) -> itemType = VHOLDER_BOAT
               (item is CategoryTitle) -> itemType =  VHOLDER_PRODUCT_SECTION_TITLE
               (item is FullSpanTitle) -> itemType =  VHOLDER_TITLE
                (item is News && item.type == "news" || item is News && item.type == "fake_news") -> {
                    // Only News whose type is "news" or "fake_news" gets a card; News with any
                    // other type matches no branch and gets 0.
                    itemType = VHOLDER_NEWS
                }

                (item is Specialization) -> itemType = VHOLDER_SPECIALIZATION
                (item is Provider) -> itemType =  VHOLDER_PROVIDER
                (item is ProviderAddress) -> itemType = VHOLDER_PROVIDER_ADDRESS
              (item is PropertyType) -> itemType =  VHOLDER_FILTER_TITLE
                (item is Property) -> itemType = VHOLDER_FILTER_PROPERTY
                (item is Tariff) -> itemType = VHOLDER_TARIFF
                (item is TimetableItem) -> itemType = VHOLDER_BOAT_TIMETABLE
                (item is CartItem) -> itemType = VHOLDER_CART_LIST
                (item is FakeSearchButton) -> itemType = VHOLDER_FAKE_SEARCH
                (item is SearchTag) -> itemType = VHOLDER_SEARCH_TAGS
                (item is OrderChatItem) -> itemType = VHOLDER_CHAT
                (item is StoryItem) -> itemType = VHOLDER_STORY_ITEM

                (item is Footer) -> itemType = FOOTER_LOADER
                (item is ContentPlug) -> itemType = VHOLDER_PLUG_CONTENT
                (item is Divider) -> itemType = DIVIDER
            }
            // Still 0 here when no branch matched.
            return itemType

        }
    }
    /**
     * Holds the footer progress view; both overrides do nothing, so it ignores its data and the
     * click listener.
     */
    class LoaderViewHolder(itemView: View) : BaseViewHolder<Any>(itemView) {
        override fun bind(data: IHasId) {}
        override fun bindClickListener(listener: OnItemClickListener?) {}
    }

    class ContentPlugViewHolder(itemView: View) : BaseViewHolder<Any>(itemView) {
        /**
         * Casts without a check, so binding anything other than a ContentPlug throws
         * ClassCastException.
         */
        override fun bind(data: IHasId) {
            val item = (data as ContentPlug)
            itemView.tv_text.text = item.text
            // Places the icon above the text at its intrinsic size; the zeros mean no drawable on
            // the left, right and bottom, and a resourceId of 0 leaves the top empty too.
            itemView.tv_text.setCompoundDrawablesWithIntrinsicBounds(0, item.resourceId, 0, 0)
        }
        override fun bindClickListener(listener: OnItemClickListener?) {
        }
    }

    /**
     * Sets the height again on every bind, since a recycled holder can be rebound to a divider of
     * another type.
     */
    class DividerViewHolder(itemView: View) : BaseViewHolder<Divider>(itemView) {
        override fun bind(data: IHasId) {
            // Types 1..3 map to small, medium and big heights; any other type collapses the divider
            val height = when ((data as Divider).dividerType) {
                // getDimensionPixelOffset converts the dimension to whole pixels, dropping any
                // fraction.
                1 -> itemView.context.resources.getDimensionPixelOffset(R.dimen.divider_small)
                2 -> itemView.context.resources.getDimensionPixelOffset(R.dimen.divider_medium)
                3 -> itemView.context.resources.getDimensionPixelOffset(R.dimen.divider_big)
                else -> 0
            }
            // The cast holds only when the divider view's params are RecyclerView.LayoutParams,
            // that is, when the view sits directly in the RecyclerView. Assigning the params back
            // requests a new layout, so the height change takes effect.
            val view = itemView.divider
            val params = view.layoutParams as RecyclerView.LayoutParams
            params.height = height
            view.layoutParams = params
        }

        /**
         * Dividers do not react to clicks; the listener is dropped.
         */
        override fun bindClickListener(listener: OnItemClickListener?) {
        }
    }

    /**
     * Draws FullSpanTitle items; createViewHolder makes this view full-span when it is created.
     */
    class FullSpanViewHolder(itemView: View) : BaseViewHolder<Any>(itemView) {
        override fun bind(data: IHasId) {
            val item = data as FullSpanTitle
            // MEDIUM maps to font_size_huge, SMALL to font_size_small, and BIG or any unknown size
            // to font_size_huge3, so the default size 0 gives font_size_huge3.
            val dimen = when(item.size){
                FullSpanTitle.SPAN_TITLE_MEDIUM -> itemView.context.resources.getDimension(R.dimen.font_size_huge)
                FullSpanTitle.SPAN_TITLE_SMALL -> itemView.context.resources.getDimension(R.dimen.font_size_small)
                FullSpanTitle.SPAN_TITLE_BIG -> itemView.context.resources.getDimension(R.dimen.font_size_huge3)
                else -> itemView.context.resources.getDimension(R.dimen.font_size_huge3)
            }
            itemView.tv_title.text = item.text
            // getDimension already returns pixels scaled for the display, so the unit is PX;
            // passing the value as SP would scale it a second time.
            itemView.tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimen )
            // The color is resolved from the theme attribute at each bind, so it follows the theme
            // of the item's context.
            itemView.tv_title.setTextColor(itemView.context.getColorFromAttr(R.attr.content_text))
        }

        /**
         * Titles do not react to clicks; the listener is dropped.
         */
        override fun bindClickListener(listener: OnItemClickListener?) {
        }
    }

}
