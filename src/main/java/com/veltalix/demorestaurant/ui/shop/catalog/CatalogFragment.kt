/*
 * Shows one provider's product catalog as a two-column staggered grid, with a list of section
 * chips above it that follow and drive the grid's scroll position. The presenter owns the product
 * and section lists, the selected category and the cart; this fragment renders them through the
 * CatalogView callbacks (initVars, showSectionList, showUpdatedProduct, showProvider) and forwards
 * chip taps, product taps and quantity keys back to it. The chip list switches between a wrapping
 * flexbox and a single horizontal row depending on how far the grid has scrolled. initVars must
 * supply a tariff before product taps or onResume read it.
 */
package com.veltalix.demorestaurant.ui.shop.catalog

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.shop.CategoryTitle
import com.veltalix.demorestaurant.data.model.shop.Product
import com.veltalix.demorestaurant.data.model.shop.ProductPhoto
import com.veltalix.demorestaurant.data.model.shop.Provider
import com.veltalix.demorestaurant.data.model.shop.Section
import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddress
import com.veltalix.demorestaurant.data.model.shop.filter.Property
import com.veltalix.demorestaurant.data.model.tariff.Tariff
import com.veltalix.demorestaurant.ui.base.AdapterKeyAction
import com.veltalix.demorestaurant.ui.base.recyclerview.BaseItemsAdapter
import com.veltalix.demorestaurant.ui.base.recyclerview.FlexboxLayoutManagerWrapper
import com.veltalix.demorestaurant.ui.base.recyclerview.OnItemClickListener
import com.veltalix.demorestaurant.ui.base.recyclerview.StaggeredGridLayoutManagerWrapper
import com.veltalix.demorestaurant.ui.dialog.confirmation.ConfirmationDialog
import com.veltalix.demorestaurant.ui.main.provider.list.holder.ProviderCatalogProductViewHolder
import com.veltalix.demorestaurant.ui.shop.ShopRootActivity
import com.veltalix.demorestaurant.ui.shop.catalog.list.SectionAdapter
import com.veltalix.demorestaurant.ui.shop.product.ProductDialogFragment
import com.veltalix.demorestaurant.util.AnalyticsHelper
import com.veltalix.demorestaurant.util.business.BusinessUtils
import com.veltalix.demorestaurant.util.isNotShowing
import com.veltalix.demorestaurant.util.show
import com.veltalix.demorestaurant.util.ui.SnapOnScrollListener
import com.veltalix.demorestaurant.util.ui.UiUtils
import com.veltalix.demorestaurant.util.ui.getDp
import com.veltalix.demorestaurant.util.ui.hide
import com.veltalix.demorestaurant.util.ui.show as showView
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.JustifyContent
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import org.koin.android.ext.android.getKoin
import timber.log.Timber

class CatalogFragment : MvpAppCompatFragment(R.layout.fragment_shop_catalog), CatalogView {

    /**
     * Created through Moxy with the instance supplied by Koin; the same presenter outlives view
     * recreation, so its lists keep their state across it.
     */
    val presenter: CatalogPresenter by moxyPresenter { getKoin().get<CatalogPresenter>() }

    /**
     * Drives chip selection and the chip-list layout while the user scrolls the product grid; it
     * is attached in showSectionList.
     */
    private var onScrollListener: RecyclerView.OnScrollListener? = null
    /**
     * Picks the section of the snapped product from the item just before the snapped position.
     */
    private var onScrollSnapListener: SnapOnScrollListener? = null
    /**
     * Temporary listener that stands in for the two above during a scroll started by a chip tap.
     */
    private var onScrollListenerOnSection: RecyclerView.OnScrollListener? = null
    /**
     * Shared by the product-grid scroll from a chip tap and by scrollSection on the chip row; each
     * caller sets targetPosition just before starting it.
     */
    private var smoothProductScroller: RecyclerView.SmoothScroller? = null
    private var sectionAdapter: SectionAdapter? = null
    /**
     * Wrapping chip layout, used while the grid is near its top.
     */
    private var layoutManagerFlex: FlexboxLayoutManagerWrapper? = null
    /**
     * Single horizontal chip row, used once the grid has scrolled past the chips.
     */
    private var layoutManagerLinear: LinearLayoutManager? = null
    private var layoutManagerContent: StaggeredGridLayoutManagerWrapper? = null
    var catalogAdapter: BaseItemsAdapter? = null
    private var dialogProduct: ProductDialogFragment? = null
    /**
     * Assigned only by initVars when it receives a non-null tariff; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tariff: Tariff
    var confirmationDialog: ConfirmationDialog? = null
    /**
     * Optional section from the arguments; when present, the toolbar shows that section's name and
     * it is passed on to the presenter's loading calls.
     */
    private var sectionId: String? = null
    private lateinit var root: View
    private var currentAddress: Address? = null
    private var isProviderTariff = false

    private var profile: Profile? = null
    private var order: Order? = null

    private lateinit var providerId: String

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        root = view

        // A missing provider_id is a hard error, so the fragment cannot be opened without a
        // provider.
        providerId =
            arguments?.getString("provider_id") ?: throw IllegalArgumentException("Unknown provider id")
        sectionId = arguments?.getString("section_id")

        val currentSectionId = sectionId
        if (currentSectionId == null) {
            presenter.getProvider(providerId)?.let {
                (activity as ShopRootActivity).setToolbarText(it.name)
            }
        } else {
            presenter.getSection(currentSectionId)?.let { section ->
                (activity as ShopRootActivity).setToolbarText(section.name)
            }
        }

        layoutManagerFlex = FlexboxLayoutManagerWrapper(requireContext())
        layoutManagerFlex?.justifyContent = JustifyContent.FLEX_START
        layoutManagerFlex?.flexWrap = FlexWrap.WRAP

        layoutManagerLinear = LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        // State shared by the grid scroll listeners below. The flag allows at most one layout swap
        // per drag, mScrolled adds up dy while the grid is away from the top, topOffset is the
        // distance that triggers the switch, and savedScrollState holds the last state reported to
        // onScrollStateChanged.
        var isManagerChangedInThisScrollSession = false
        var mScrolled = 0
        var topOffset = 0
        var savedScrollState = 0

        onScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                try {
                    // canScrollVertically(-1) is false when the grid sits at its very top; the
                    // else branch handles every other position.
                    if (!root.findViewById<RecyclerView>(R.id.rv_products).canScrollVertically(-1)) {
                        // Returning to the top during an active scroll brings back the wrapping
                        // chips, once per session.
                        if (!isManagerChangedInThisScrollSession && savedScrollState != RecyclerView.SCROLL_STATE_IDLE) {
                            setLinearLayoutManager(false)
                            isManagerChangedInThisScrollSession = true
                        }
                        if (recyclerView.scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                            hide(requireView().findViewById<View>(R.id.view_shadow))

                            // Reads index 0 of the product list, not the first item on screen, so
                            // this branch re-selects the section whose CategoryTitle heads the
                            // whole list.
                            val firstVisibleProduct = presenter.productList[0]
                            if (firstVisibleProduct is CategoryTitle) {
                                val index = presenter.sectionList.indexOf(
                                    presenter.getSection(firstVisibleProduct.sectionId)
                                )

                                if (index != -1) {
                                    // For the first section the chip row is also scrolled back to
                                    // its start.
                                    if (index == 0) {
                                        scrollSection(0)
                                    }
                                    val section = presenter.sectionList[index]

                                    // Checked flags are rewritten and persisted only when the
                                    // selection actually changes; onSelectCategory and the adapter
                                    // refresh still run every time.
                                    if (presenter.getSelectedCategoryId() != section.sectionId) {
                                        for (it in presenter.sectionList) {
                                            it.isChecked = section == it
                                            presenter.updateSectionCheck(it)
                                        }
                                    }

                                    presenter.onSelectCategory(section.sectionId)
                                    sectionAdapter?.notifyDataSetChanged()
                                }
                            }
                        }
                    } else {
                        // topOffset is computed on the first scroll only, from the chip list's
                        // measured height when there are fewer than 10 sections, and otherwise
                        // from a fixed 48dp.
                        if (mScrolled == 0) {
                            topOffset =
                                if (presenter.sectionList.size < 10) root.findViewById<RecyclerView>(R.id.rv_category).measuredHeight
                                else 48.getDp()
                        }
                        // Example: with topOffset 300 and three scrolls of dy 120, mScrolled
                        // reaches 360, so the chips collapse into one row and the shadow appears.
                        // Scrolling back up subtracts dy again.
                        mScrolled += dy
                        if (mScrolled > topOffset && !isManagerChangedInThisScrollSession) {
                            setLinearLayoutManager(true)
                            showView(requireView().findViewById<View>(R.id.view_shadow))
                            isManagerChangedInThisScrollSession = true
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Any state other than DRAGGING ends a scroll session, so the next drag may swap
                // the chip layout again.
                if (newState != RecyclerView.SCROLL_STATE_DRAGGING) {
                    isManagerChangedInThisScrollSession = false
                }

                savedScrollState = newState
                // When scrolling stops at the top, the wrapping chips are restored even if the
                // flag blocked it during the scroll.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!root.findViewById<RecyclerView>(R.id.rv_products).canScrollVertically(-1)) {
                        setLinearLayoutManager(false)
                        isManagerChangedInThisScrollSession = false
                    }
                }
            }
        }

        // The snap helper only reports positions. The listener reads the item at position - 1, so
        // a snap at 0 is ignored, and a snap at 5 looks at item 4 for a CategoryTitle.
        onScrollSnapListener = SnapOnScrollListener(PagerSnapHelper(), 0,
            true, object : SnapOnScrollListener.OnChangeListener {
                override fun onSnapped(position: Int) {
                    if (position > 0) {
                        val currentProduct = presenter.productList[position - 1]

                        if (currentProduct is CategoryTitle) {
                            val index = presenter.sectionList.indexOf(presenter.getSection(currentProduct.sectionId))

                            if (index != -1) {
                                val section = presenter.sectionList[index]
                                // The selection compared and applied here is the section id from
                                // the fragment arguments, not the section found for the snapped
                                // item. With no argument section, nothing changes.
                                currentSectionId?.let {
                                    if (presenter.getSelectedCategoryId() != it) {
                                        for (j in presenter.sectionList.indices) {
                                            val sectionItem = presenter.sectionList[j]
                                            if (section == sectionItem) {
                                                // Only the matching chip is scrolled into view,
                                                // while every chip's checked flag is rewritten and
                                                // saved.
                                                scrollSection(j)
                                                sectionItem.isChecked = true
                                            } else {
                                                sectionItem.isChecked = false
                                            }

                                            presenter.updateSectionCheck(sectionItem)
                                        }

                                        presenter.onSelectCategory(it)
                                        sectionAdapter?.notifyDataSetChanged()
                                    }
                                }
                            }
                        }
                    }
                }
            })

        onScrollListenerOnSection = object : RecyclerView.OnScrollListener() {
            // A chip tap removes the regular listeners so the programmatic grid scroll cannot
            // fight the chosen selection. Once that scroll settles, this listener removes itself
            // and restores them.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    recyclerView.removeOnScrollListener(this)
                    onScrollSnapListener?.let {
                        recyclerView.addOnScrollListener(it)
                    }
                    onScrollListener?.let {
                        recyclerView.addOnScrollListener(it)
                    }
                }
            }
        }

        smoothProductScroller = object : LinearSmoothScroller(context) {
            // SNAP_TO_START puts the target at the top edge of the grid, so a section's title
            // lands at the top instead of just becoming visible.
            override fun getVerticalSnapPreference(): Int {
                return SNAP_TO_START
            }
        }

        sectionAdapter = SectionAdapter(requireContext(), presenter.sectionList, profile,
            object : SectionAdapter.SectionListener {
                override fun onItemClick(section: Section) {
                    (root.findViewById<RecyclerView>(R.id.rv_category).layoutManager)?.let { lManager ->
                        if (lManager is LinearLayoutManager) {
                            val position = presenter.sectionList.indexOf(section)
                            val clickedView = lManager.findViewByPosition(position)

                            if (clickedView != null) {
                                val pos =
                                    requireView().findViewById<RecyclerView>(R.id.rv_category)
                                        .getChildAdapterPosition(clickedView)
                                // Example: a 1080px wide row and a 200px chip give an offset of
                                // 440, so the chip's left edge sits 440px in and the chip is
                                // centred.
                                val offset =
                                    (requireView().findViewById<RecyclerView>(R.id.rv_category).width / 2) - (clickedView.width / 2)
                                lManager.isSmoothScrollbarEnabled = true
                                lManager.scrollToPositionWithOffset(pos, offset)
                            }

                            // No shadow is shown when the first section is chosen.
                            requireView().findViewById<View>(R.id.view_shadow).visibility = if (position == 0) View.GONE else View.VISIBLE
                        }
                    }

                    // Despite its name this is a position in the product list. It is found only if
                    // a CategoryTitle equal to one built from this section's id and name is
                    // present, and it is -1 otherwise.
                    val newSectionId =
                        presenter.productList.indexOf(CategoryTitle(section.sectionId, section.name))
                    // A title at index 0 or 1, or a missing one (-1), keeps the wrapping chips.
                    // Anything further down collapses them into a row.
                    setLinearLayoutManager(newSectionId > 1)

                    if (presenter.sectionList.size > 1 && newSectionId != -1) {
                        // This cast holds because onViewCreated installs a
                        // StaggeredGridLayoutManagerWrapper on the grid.
                        val gLayoutManager =
                            root.findViewById<RecyclerView>(R.id.rv_products).layoutManager as StaggeredGridLayoutManagerWrapper
                        smoothProductScroller?.let { scroller ->
                            scroller.targetPosition = newSectionId
                        }
                        gLayoutManager.startSmoothScroll(smoothProductScroller)
                    }

                    // The non-null assertions rely on all three listeners having been created
                    // earlier in onViewCreated.
                    root.findViewById<RecyclerView>(R.id.rv_products).removeOnScrollListener(onScrollListener!!)

                    root.findViewById<RecyclerView>(R.id.rv_products).removeOnScrollListener(onScrollSnapListener!!)

                    root.findViewById<RecyclerView>(R.id.rv_products).addOnScrollListener(onScrollListenerOnSection!!)

                    if (presenter.getSelectedCategoryId() != section.sectionId) {
                        for (sectionItem in presenter.sectionList) {
                            sectionItem.isChecked = section == sectionItem
                            presenter.updateSectionCheck(sectionItem)
                        }
                    }

                    presenter.onSelectCategory(section.sectionId)
                    sectionAdapter?.notifyDataSetChanged()
                }
            })

        // The chips start in the wrapping layout; setLinearLayoutManager needs root, which was
        // assigned at the top of this method.
        setLinearLayoutManager(false)
        root.findViewById<RecyclerView>(R.id.rv_category).adapter = sectionAdapter
        root.findViewById<RecyclerView>(R.id.rv_category).setHasFixedSize(true)

        root.findViewById<RecyclerView>(R.id.rv_category)
            .addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    // Vertical spacing is added only in the flex layout, where chips wrap into
                    // several lines. Horizontal spacing applies in both layouts.
                    root.findViewById<RecyclerView>(R.id.rv_category).layoutManager?.run {
                        if (this !is LinearLayoutManager) {
                            outRect.top =
                                resources.getDimensionPixelSize(R.dimen.space_small_s)
                            outRect.bottom =
                                resources.getDimensionPixelSize(R.dimen.space_small_s)
                        }
                    }
                    outRect.left =
                        resources.getDimensionPixelSize(R.dimen.space_small_msx)
                    outRect.right =
                        resources.getDimensionPixelSize(R.dimen.space_small_msx)
                }

            })

        catalogAdapter = BaseItemsAdapter(presenter.productList, object : OnItemClickListener,
            ProviderCatalogProductViewHolder.ProductCatalogListener {

            override fun onItemClick(item: IHasId) {
                // do nothing
            }

            override fun isAllowToAddQuantity(product: Product): Boolean {
                return presenter.isRemaindersAvailable(product)
            }

            // Read from the presenter's profile on every call, so a changed balance currency shows
            // up on the next bind.
            override val currency: String get() {
                return BusinessUtils.getCurrencySymbol(requireActivity(), presenter.profile.balanceCurrency)
            }

            override val provider: Provider get() {
                // Asserts that the presenter already holds a shop provider; a row that binds
                // before one is set would throw.
                return presenter.getShopProvider()!!
            }

            override val profile: Profile get() {
                return presenter.profile
            }

            override fun checkCartCount(productId: String, tariffId: String?): Int {
                // Without a tariff id the count is 0, and the presenter is not asked.
                return presenter.getCartItemCount(productId, tariffId ?: return 0)
            }

            override fun isProductInStock(product: Product): Boolean {
                return presenter.isProductInStock(product)
            }

            override fun checkProductPhotos(product: Product): List<ProductPhoto> {
                return presenter.findProductPhotos(product)
            }

            override fun onClickProduct(product: Product, index: Int) {
                val args = Bundle()
                args.putString("product_id", product.productId)
                args.putString("product_name", product.name)
                args.putString("provider_id", product.providerId)
                args.putString("section_id", product.sectionId)
                args.putString("tariff_id", tariff.tariffId)

                // The guard stops a second tap from stacking another product dialog on top of one
                // that is already showing.
                if (dialogProduct.isNotShowing()) {
                    dialogProduct = ProductDialogFragment.createInstance(args, object : ProductDialogFragment.OnProductUpdatedListener {

                        // When the cart has a single entry and findCutlery returns something for
                        // this tariff, the whole cart is cleared. Otherwise the presenter's
                        // cartList becomes a copy of the fresh list.
                        override fun onUpdatedProduct(deleted: Boolean, count: Int) {
                            val list = presenter.getCartList(tariff.tariffId)
                            if (list.size == 1) {
                                val cutlery = presenter.findCutlery(tariff.tariffId)
                                if (cutlery != null) {
                                    presenter.clearCart(tariff.tariffId)
                                } else {
                                    presenter.cartList = list.toMutableList()
                                }
                            } else {
                                presenter.cartList = list.toMutableList()
                            }

                            // Every row for the edited product gets its count refreshed from the
                            // presenter before the whole list is handed to the adapter again.
                            for ((productIndex, item) in presenter.productList.withIndex()) {
                                if (item is Product && item.productId == product.productId) {
                                    (presenter.productList[productIndex] as Product).count =
                                        presenter.getProductCount(item.productId)
                                    catalogAdapter?.notifyItemChanged(productIndex)
                                }
                            }

                            catalogAdapter?.setItem(presenter.productList)
                        }

                        override fun onDialogDismiss() {
                            (activity as ShopRootActivity).checkCart("")
                        }
                    })
                    dialogProduct?.let {
                        it.show(childFragmentManager)
                    }
                }
            }

            override fun onKeyPressed(product: Product, action: AdapterKeyAction) {
                when (action) {
                    AdapterKeyAction.KEY_PLUS -> {
                        presenter.updateQuantity(product, true)

                    }

                    AdapterKeyAction.KEY_MINUS -> {
                        // A count above 1 is simply decremented. At 1 or below, removal has to be
                        // confirmed first, and the isNotShowing check stops duplicate dialogs.
                        if (product.count > 1) {
                            presenter.updateQuantity(product, false)

                        } else if (confirmationDialog.isNotShowing()) {
                            confirmationDialog = ConfirmationDialog(
                                getString(R.string.delete_product_from_cart),
                                object : ConfirmationDialog.ConfirmActionListener {

                                    override fun onAccept() {
                                        presenter.deleteCartItem(product)
                                        confirmationDialog?.dismiss()
                                    }

                                    override fun onReject() {
                                        confirmationDialog?.dismiss()
                                    }
                                })
                            // Not cancelable, so only Accept or Reject can close it.
                            confirmationDialog?.isCancelable = false
                            confirmationDialog?.let {
                                it.show(requireActivity().supportFragmentManager)
                            }
                        }
                    }

                    AdapterKeyAction.KEY_ADD -> {
                        // Products from the order's current provider are added straight to the
                        // cart: an existing cart item is incremented, and a new one is inserted.
                        if (presenter.isSameProvider(
                                product.providerId!!,
                                presenter.order.tariffId
                            )
                        ) {

                            val cartItemFind = presenter.getCartItem(product.productId)

                            if (cartItemFind != null) {
                                presenter.updateQuantity(product, true)
                            } else {
                                presenter.insertCartItemFromCatalog(product)
                            }

                        } else {
                            // For another provider the user must confirm. Confirming empties the
                            // cart for the order's tariff and then inserts the product, so the
                            // cart never mixes providers.
                            val dialog = AlertDialog.Builder(requireContext())
                            dialog.setMessage(requireActivity().getString(R.string.change_provider_alert))

                            dialog.setPositiveButton(R.string.dialog_answer_confirm) { _, _ ->
                                presenter.clearCart(presenter.order.tariffId)
                                presenter.insertCartItemFromCatalog(product)
                            }

                            dialog.setNegativeButton(R.string.dialog_answer_cancel) { di, _ ->
                                di.dismiss()
                            }

                            dialog.create().show()
                        }
                    }

                    else -> {
                        // do nothing
                    }
                }
            }
        })

        root.findViewById<RecyclerView>(R.id.rv_products)
            .setItemAnimator(DefaultItemAnimator())
        // Two vertical spans. GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS lets items move between
        // columns to close gaps that appear while scrolling.
        layoutManagerContent =
            StaggeredGridLayoutManagerWrapper(2, StaggeredGridLayoutManager.VERTICAL)
        layoutManagerContent!!.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS
        root.findViewById<RecyclerView>(R.id.rv_products).layoutManager =
            layoutManagerContent
        root.findViewById<RecyclerView>(R.id.rv_products).adapter = catalogAdapter

        // Loading starts only after both adapters are attached, so the presenter's first callbacks
        // have views to fill.
        presenter.init(providerId)

        // With a single section or none, the chip row is hidden; showSectionList later sets
        // visibility again.
        root.findViewById<RecyclerView>(R.id.rv_category).visibility = if (presenter.sectionList.size <= 1) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }


    override fun initVars(profile: Profile?, order: Order?, currentAddress: Address?, tariff: Tariff?) {
        this.currentAddress = currentAddress
        this.profile = profile
        this.order = order
        // A null tariff returns at once, leaving tariff unassigned and loading nothing.
        this.tariff = tariff ?: return
        // The "0" comparison picks the branch. Any other providerId loads through
        // getProvidersList; "0" sets the shop provider from providerId and loads its items
        // directly.
        isProviderTariff = tariff.providerId != "0"

        if (isProviderTariff) {
            // A null address returns from initVars entirely, which also skips the empty-state
            // overlay and the analytics event below.
            presenter.getProvidersList(tariff.providerId, currentAddress ?: return, sectionId)
        } else {
            presenter.setShopProvider(presenter.getProvider(providerId))
            presenter.getProvidersItems(providerId, sectionId)
        }

        // While nothing has been loaded yet, the fullscreen overlay is shown; showSectionList
        // hides it or switches it to the empty-list state.
        if (presenter.productList.isEmpty()) {
            showView(requireView().findViewById<View>(R.id.fullscreen_dialog))
        }

        val bundle = Bundle()
        bundle.putString("city_id", profile?.cityId)
        bundle.putString("client_id", profile?.clientId)
        // The event carries the provider id in one branch and the provider's name in the other.
        if (isProviderTariff) {
            bundle.putString("provider_id", providerId)
        } else {
            bundle.putString("provider_name", presenter.getProvider(providerId)?.name)
        }
        AnalyticsHelper.pushEvent(requireActivity(), "view_item_list", bundle)
    }

    /**
     * true gives the single horizontal chip row; false gives the wrapping flexbox.
     */
    fun setLinearLayoutManager(linear: Boolean) {
        root.findViewById<RecyclerView>(R.id.rv_category)
            .layoutManager = if (linear) layoutManagerLinear else layoutManagerFlex
    }

    fun applyFilter(selectedTypeList: List<Property>) {
        presenter.prepareFilteredProductList(selectedTypeList)
    }

    override fun isFilterExist(filterExist: Boolean) {
        activity?.run {
            (this as ShopRootActivity).showFilterButton(filterExist)
        }
    }

    override fun showSectionList(sectionList: List<Section>, products: List<IHasId>) {
        // Chips are hidden only when the activity is in provider main mode and there is at most
        // one section; in every other case they are shown and refilled.
        val showCategories =
            !((requireActivity() as ShopRootActivity).isProviderMainMode() && sectionList.size <= 1)

        root.findViewById<RecyclerView>(R.id.rv_category).visibility = if (showCategories) {
            View.VISIBLE
        } else {
            View.GONE
        }

        if (showCategories) {
            sectionAdapter?.setItems(sectionList, presenter.profile)
        }

        // Taken together, the conditions require at least one product and at least one section.
        // The first section becomes the selection, and only then are the grid scroll listeners
        // attached.
        if (products.isNotEmpty()
            && (presenter.getSelectedCategoryId() == null || sectionList.isNotEmpty())
            && sectionList.isNotEmpty()
        ) {
            presenter.setSelectedCategoryId(sectionList[0].sectionId)
            catalogAdapter?.setItem(products.toMutableList())
            root.findViewById<RecyclerView>(R.id.rv_products)?.addOnScrollListener(onScrollListener!!)
            root.findViewById<RecyclerView>(R.id.rv_products)?.addOnScrollListener(onScrollSnapListener!!)
            hide(requireView().findViewById<View>(R.id.fullscreen_dialog))
        } else {
            // With nothing to show, the overlay switches to a warning state that displays the
            // empty-list text.
            hide(requireView().findViewById<View>(R.id.view_shadow))
            UiUtils.changeFullscreenDialogState(
                requireView().findViewById(R.id.fullscreen_dialog),
                "WARNING",
                null,
                activity?.getString(R.string.empty_list)
            )
        }
    }

    override fun showUpdatedProduct(product: Product?) {
        // A null product returns before anything is refreshed. Otherwise its row is redrawn and
        // the activity re-checks the cart.
        catalogAdapter?.notifyItemChanged(presenter.productList.indexOf(product ?: return))
        (activity as ShopRootActivity).checkCart("")
    }

    override fun showProvider(pair: Pair<Provider, ProviderAddress>?) {
        // The app bar is updated only when the host is a ShopRootActivity; a null pair passes a
        // null provider id.
        if (requireActivity() is ShopRootActivity) {
            (activity as ShopRootActivity).updateAppBarState(pair?.first?.providerId)
        }
    }

    private fun scrollSection(position: Int) {
        root.findViewById<RecyclerView>(R.id.rv_category).layoutManager?.let {
            // Works only while the chip row is linear. In the flexbox layout the call does
            // nothing.
            if (it is LinearLayoutManager) {
                smoothProductScroller?.let { scroller ->
                    scroller.targetPosition = position
                }
                it.startSmoothScroll(smoothProductScroller)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        val shopRootActivity = (activity as ShopRootActivity)
        shopRootActivity.checkCart("")
        // Requires initVars to have set tariff. Product counts are then synced with the cart,
        // since the cart may have changed while this screen was hidden.
        val cartList = presenter.getCartList(tariff.tariffId)

        if (cartList.isEmpty()) {
            // An empty cart resets every product's count to 0 and redraws each product row.
            for (it in presenter.productList) {
                if (it is Product) {
                    it.count = 0
                    catalogAdapter?.apply {
                        notifyItemChanged(presenter.productList.indexOf(it))
                    }
                }
            }
        } else {
            for ((index, it) in presenter.productList.withIndex()) {
                if (it is Product) {
                    val cartItem = presenter.getCartItem(it.productId)
                    if (cartItem != null) {
                        val productIndex = presenter.productList.indexOf(it)
                        if (productIndex != -1) {
                            val localProduct = presenter.productList[productIndex] as Product

                            // When a cart item exists but getCart finds nothing for it, the count
                            // drops to 0 and the adapter receives a removal notice for that row,
                            // while the product stays in the list.
                            if (presenter.getCart(cartItem) != null) {
                                localProduct.count = presenter.getProductCount(cartItem.productId)
                                catalogAdapter?.notifyItemChanged(productIndex)
                            } else {
                                localProduct.count = 0
                                catalogAdapter?.notifyItemRemoved(productIndex)
                            }
                        } else {
                            Timber.e("Wrong product index")
                        }
                    } else {
                        // Products without a cart item show 0.
                        it.count = 0
                        catalogAdapter?.notifyItemChanged(index)
                    }
                }
            }
        }

        // Resets the activity's flag once this screen is visible again.
        if (shopRootActivity.isCartScreenWasStarted) {
            shopRootActivity.isCartScreenWasStarted = false
        }
    }

}
