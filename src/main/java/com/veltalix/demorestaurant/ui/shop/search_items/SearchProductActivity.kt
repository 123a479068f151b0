/*
 * Implements a product search screen for one provider. Text from the query field is cleaned in
 * callSearch and then searched at once (on submit, tag tap or resume) or after a one-second
 * debounce; shorter queries request search tags instead. The Moxy presenter owns contentList,
 * which the two-column grid adapter renders directly. Adapter callbacks send quantity, add and
 * product-tap actions to the presenter's cart methods, and cart changes end in checkCart, which
 * slides the bottom cart bar in or out. Scrolling near the end increments presenter.contentPage
 * and reruns the last query.
 */
package com.veltalix.demorestaurant.ui.shop.search_items

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText

import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.shop.Product
import com.veltalix.demorestaurant.data.model.shop.ProductPhoto
import com.veltalix.demorestaurant.data.model.shop.Provider
import com.veltalix.demorestaurant.data.model.shop.search.SearchTag
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.ui.base.AdapterKeyAction
import com.veltalix.demorestaurant.ui.base.MvpLocalizedCompatActivity
import com.veltalix.demorestaurant.ui.base.recyclerview.BaseItemsAdapter
import com.veltalix.demorestaurant.ui.base.recyclerview.OnItemClickListener
import com.veltalix.demorestaurant.ui.base.recyclerview.PaginationScrollListener
import com.veltalix.demorestaurant.ui.base.recyclerview.ViewHolderFactory
import com.veltalix.demorestaurant.ui.dialog.confirmation.ConfirmationDialog
import com.veltalix.demorestaurant.ui.main.provider.list.holder.ProviderCatalogProductViewHolder
import com.veltalix.demorestaurant.ui.main.provider.list.holder.ProviderCatalogSectionLargeViewHolder
import com.veltalix.demorestaurant.ui.shop.ShopRootActivity
import com.veltalix.demorestaurant.ui.shop.product.ProductDialogFragment
import com.veltalix.demorestaurant.util.business.BusinessUtils
import com.veltalix.demorestaurant.util.isNotShowing
import com.veltalix.demorestaurant.util.runnable
import com.veltalix.demorestaurant.util.show
import com.veltalix.demorestaurant.util.ui.UiUtils
import com.veltalix.demorestaurant.util.ui.hide
import com.veltalix.demorestaurant.util.ui.show

import kotlinx.android.synthetic.main.activity_search_products.*

import moxy.ktx.moxyPresenter

import org.koin.android.ext.android.getKoin

class SearchProductActivity : MvpLocalizedCompatActivity(), SearchProductView {

    /**
     * Two spans per row; the lookup set in onCreate decides how many spans each item takes.
     */
    private var layoutManagerContent: GridLayoutManager? = null
    private var contentAdapter: BaseItemsAdapter? = null
    private var dialogProduct: ProductDialogFragment? = null
    private var confirmationDialog: ConfirmationDialog? = null
    /**
     * Holds the pending debounced search so that a newer keystroke or a too-short query can cancel
     * it through handlerSearchRequest.
     */
    private var runnableSearchRequest: Runnable? = null
    private var handlerSearchRequest: Handler? = null
    /**
     * Read from the launching intent's extras and passed on as "tariff_id" when a product dialog
     * opens.
     */
    var tariffId: String? = null
    var providerId: String? = null
    /**
     * Used only by checkCart to post the bottom bar animations.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Created lazily on first access, which happens when the adapter is built from
     * presenter.contentList. It throws if either id is missing from the extras, and each Koin get
     * resolves one constructor dependency by type.
     */
    val presenter by moxyPresenter {
        tariffId = this.intent.extras?.getString("tariff_id")!!
        providerId = this.intent.extras?.getString("provider_id")!!
        SearchProductPresenter(
                this,
                getKoin().get(),
                getKoin().get(),
                getKoin().get(),
                getKoin().get(),
                getKoin().get(),
                getKoin().get(),
                providerId = providerId!!
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tariffId = intent.extras?.getString("tariff_id")
        providerId = intent.extras?.getString("provider_id")
        setContentView(R.layout.activity_search_products)

        // Section titles, search tags and the footer loader fill both columns, and products take
        // one, so products sit two to a row. An unknown view type, or a null one before the
        // adapter exists, falls back to one span.
        layoutManagerContent = GridLayoutManager(this, 2).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return when (contentAdapter?.getItemViewType(position)) {
                        ViewHolderFactory.VHOLDER_PRODUCT_SECTION_TITLE -> 2
                        ViewHolderFactory.VHOLDER_SEARCH_TAGS -> 2
                        ViewHolderFactory.VHOLDER_PRODUCT -> 1
                        ViewHolderFactory.FOOTER_LOADER -> 2
                        else -> 1
                    }
                }
            }
        }
        // The adapter is given the presenter's own contentList, so edits made by index, as in
        // onUpdatedProduct, appear once that row is notified.
        contentAdapter = BaseItemsAdapter(presenter.contentList, object : ProviderCatalogProductViewHolder.ProductCatalogListener,
                ProviderCatalogSectionLargeViewHolder.ProductCatalogSectionListener, OnItemClickListener {
            override fun onItemClick(item: IHasId) {
                when (item) {
                    is SearchTag -> {
                        // setText fires the TextWatcher, which posts a delayed search. The
                        // following callSearch with isSubmitted true cancels that runnable and
                        // searches immediately.
                        findViewById<EditText>(R.id.ed_query).setText(item.text)
                        findViewById<EditText>(R.id.ed_query).setSelection(item.text.length)
                        callSearch(item.text, true)
                        UiUtils.hideKeyboard(this@SearchProductActivity, ed_query)
                    }
                }
            }

            override fun onKeyPressed(product: Product, action: AdapterKeyAction) {
                when (action) {
                    AdapterKeyAction.KEY_PLUS -> presenter.updateQuantity(product, true)
                    // A count above 1 is decremented directly. At count 1 or below, removal must
                    // be confirmed, and isNotShowing keeps a second dialog from stacking.
                    AdapterKeyAction.KEY_MINUS -> {
                        when {
                            product.count > 1 -> presenter.updateQuantity(product, false)
                            confirmationDialog.isNotShowing() -> {
                                confirmationDialog = ConfirmationDialog(
                                        getString(R.string.delete_product_from_cart),
                                        confirmActionListener = object : ConfirmationDialog.ConfirmActionListener {
                                            override fun onAccept() {
                                                // checkCart runs only when deleteCartItem returns a
                                                // positive number; the dialog is dismissed in both
                                                // outcomes.
                                                if (presenter.deleteCartItem(product) > 0) {
                                                    checkCart()
                                                }
                                                confirmationDialog?.dismiss()
                                            }

                                            override fun onReject() {
                                                confirmationDialog?.dismiss()
                                            }
                                        })
                                // Not cancelable, so the dialog closes only through accept or
                                // reject.
                                confirmationDialog?.isCancelable = false
                                confirmationDialog?.show(supportFragmentManager)
                            }
                        }
                    }
                    AdapterKeyAction.KEY_ADD -> presenter.insertCartItemFromCatalog(product)
                    else -> {}
                }
            }

            override fun isProductInStock(product: Product): Boolean = presenter.isProductInStock(product)
            override fun isAllowToAddQuantity(product: Product): Boolean = presenter.isRemaindersAvailable(product)

            override fun onClickProduct(product: Product, index: Int) {
                val bundle = bundleOf(
                        "product_id" to product.productId,
                        "product_name" to product.name,
                        "provider_id" to product.providerId,
                        "section_id" to product.sectionId,
                        "tariff_id" to tariffId!!
                )
                // Prevents repeated taps from opening several product dialogs.
                if (dialogProduct.isNotShowing()) {
                    UiUtils.hideKeyboard(this@SearchProductActivity, ed_query)
                    dialogProduct = ProductDialogFragment.createInstance(bundle, object : ProductDialogFragment.OnProductUpdatedListener {
                        override fun onUpdatedProduct(deleted: Boolean, count: Int) {
                            // Only the cutlery is left in the cart, so drop it as well
                            if (presenter.getCartList(presenter.tariff.tariffId).size == 1) {
                                // A single remaining cart entry counts as cutlery only when
                                // findCutlery returns non-null, and in that case the whole tariff
                                // cart is cleared.
                                presenter.findCutlery(presenter.tariff.tariffId)?.apply {
                                    presenter.clearCart(presenter.tariff.tariffId)
                                }
                            }
                            // Each Product with the same productId gets its fresh count written in
                            // place, and only those rows are redrawn.
                            presenter.contentList.forEachIndexed { index, obj ->
                                if (obj is Product) {
                                    if (obj.productId == product.productId) {
                                        (presenter.contentList[index] as Product).count = presenter.getProductCount(obj.productId)
                                        contentAdapter?.notifyItemChanged(index)
                                    }
                                }
                            }
                            checkCart()
                        }
                    })
                    dialogProduct?.show(supportFragmentManager)
                }
            }

            // Returns 0 when no tariff id is passed.
            override fun checkCartCount(productId: String, tariffId: String?): Int = tariffId?.let { presenter.getCartItemCount(productId, it) } ?: 0
            override fun checkProductPhotos(product: Product): List<ProductPhoto> = presenter.findProductPhotos(product)
            // Resolved on every access rather than cached.
            override val provider: Provider get() = presenter.getProvider(providerId!!)!!
            override val profile: Profile get() = presenter.profile
            override val currency get() = BusinessUtils.getCurrencySymbol(this@SearchProductActivity, presenter.profile.balanceCurrency)
        })
        // Without an item animator, the notifyItemChanged calls redraw rows without a change
        // animation.
        rv_content.itemAnimator = null
        rv_content.adapter = contentAdapter
        rv_content.layoutManager = layoutManagerContent
        // The cast holds because GridLayoutManager extends LinearLayoutManager.
        rv_content.addOnScrollListener(object : PaginationScrollListener(rv_content.layoutManager as LinearLayoutManager) {
            // Loading stops once contentPage reaches totalPage, and no further page is requested
            // while a load is in progress.
            override fun isLastPage(): Boolean = presenter.contentPage >= presenter.totalPage
            override fun isLoading(): Boolean = presenter.isContentLoadingNow
            override fun loadMoreItems() {
                // The page number is increased before the request, and the request reuses the last
                // query.
                presenter.contentPage++
                presenter.searchItems(presenter.lastQuery)
            }
        })

        action_button.setOnClickListener {
            // Opens the shop root on the cart screen for this provider;
            // overridePendingTransition(0, 0) removes the transition animation.
            startActivity(Intent(this, ShopRootActivity::class.java).apply {
                putExtra("shop_screen_type", R.id.nav_cart)
                putExtra("shop_screen_caller", "shop_screen_caller_provider")
                putExtra("shop_screen_show_provider_block", true)
                putExtra("provider_id", presenter.providerId)
            })
            overridePendingTransition(0, 0)
        }
        btn_back.setOnClickListener { onBackPressed() }
        // Only the keyboard's search action is consumed and submitted immediately; other actions
        // return false so default handling continues.
        ed_query.setOnEditorActionListener { view, i, _ ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                UiUtils.hideKeyboard(this, ed_query)
                ed_query.clearFocus()
                callSearch(view?.text?.toString() ?: "", true)
                return@setOnEditorActionListener true
            }
            false
        }
        ed_query.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Every edit goes through the debounced path. The clear icon is set when this change
            // inserted characters (count > 0) and removed when it only deleted them.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                callSearch(s.toString(), false)
                findViewById<EditText>(R.id.ed_query).setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                        null,
                        if (count > 0) ContextCompat.getDrawable(this@SearchProductActivity, R.drawable.close_gray) else null,
                        null
                )
            }
        })
        // A tap on the trailing clear icon empties the query
        ed_query.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                // Index 2 of compoundDrawables is the right-hand drawable, which is null while the
                // clear icon is hidden.
                val drawable = findViewById<EditText>(R.id.ed_query).compoundDrawables[2]
                if (drawable != null) {
                    // The hit zone is twice the icon width, measured from the field's right edge:
                    // with right at 1000 and a 40-wide icon, a release at rawX 920 or more clears
                    // the text. Clearing fires the TextWatcher, which then requests tags.
                    // Returning false leaves normal touch handling in place.
                    if (event.rawX >= (findViewById<EditText>(R.id.ed_query).right - drawable.bounds.width() * 2)) {
                        findViewById<EditText>(R.id.ed_query).text.clear()
                    }
                }
            }
            return@setOnTouchListener false
        }
    }

    private fun callSearch(text: String, isSubmitted: Boolean) {
        // Trims the text, removes every digit-then-letter pair, then strips '+', '<' and '>'. For
        // example, " 2kg +milk " becomes "2kg +milk", then "g +milk", then "g milk".
        val query = text
                .trim()
                .replace("[\\d][\\p{L}]".toRegex(), "")
                .replace("+", "")
                .replace("<", "")
                .replace(">", "")
        // A cleaned query needs at least two characters to be searched. A single character such as
        // "a" cancels any pending search and shows tags.
        if (query.length > 1) {
            // Cancels any earlier pending search so that only the latest text is searched.
            runnableSearchRequest?.let { handlerSearchRequest?.removeCallbacks(it) }
            // Runs before every new query, both immediate and debounced.
            presenter.resetMetaData()
            when {
                isSubmitted -> {
                    presenter.searchItems(query)
                }
                else -> {
                    // Typed text is searched after a short delay
                    val runnableSearchRequest = runnable {
                        presenter.searchItems(query)
                    }
                    // A new handler is made on each keystroke, and both fields are kept so the
                    // next call can remove this runnable.
                    handlerSearchRequest = Handler(Looper.getMainLooper())
                    // Typing "pizza" quickly posts requests for "pi", "piz", "pizz" and "pizza",
                    // each cancelling the one before, so only "pizza" runs after one second.
                    handlerSearchRequest?.postDelayed(runnableSearchRequest, 1000)
                    this.runnableSearchRequest = runnableSearchRequest
                }
            }
        } else {
            runnableSearchRequest?.let { handlerSearchRequest?.removeCallbacks(it) }
            presenter.requestSearchTags()
        }
    }

    override fun showLoading(isLoading: Boolean) {
        // Appends the footer loader row, which spans both columns.
        contentAdapter?.addLoader()
    }

    override fun onResume() {
        super.onResume()
        checkCart()
        // Coming back from the cart or another screen refreshes the bar and resubmits any
        // non-empty query at once.
        if (findViewById<EditText>(R.id.ed_query).text?.isNotEmpty() == true) {
            callSearch(findViewById<EditText>(R.id.ed_query).text.toString(), true)
        }
        // The keyboard is shown on every resume and hidden again in onPause.
        UiUtils.showKeyboard(this, ed_query)
    }

    override fun onPause() {
        super.onPause()
        UiUtils.hideKeyboard(this, ed_query)
    }

    private fun hideContent() {
        // Fades the bar and slides it down by its own height, then hides it.
        bottom_container.animate().alpha(0f).translationY(bottom_container.height.toFloat())
        hide(bottom_container)
    }

    private fun showContent() {
        show(bottom_container)
        // Reverses the hide animation over 700 ms.
        bottom_container.animate().translationY(0f).alpha(1f).setDuration(700)
    }

    override fun showContent(contentList: List<IHasId>?) {
        // A null list is passed as empty. Success is shown 300 ms later only for a non-empty list;
        // an empty list leaves the current screen state as it is.
        contentAdapter?.setItem(contentList.orEmpty().toMutableList())
        if (!contentList.isNullOrEmpty()) {
            Handler(Looper.getMainLooper()).postDelayed({
                showScreenState(ScreenState.Success())
            }, 300)
        }
    }

    override fun showScreenState(screenState: ScreenState?) {
        // Loading shows the overlay, Warning hides it and shows a snackbar, and Error keeps the
        // overlay with the message. Any other state, including null and Success, hides it.
        when (screenState) {
            is ScreenState.Loading -> {
                UiUtils.changeFullscreenDialogState(fullscreen_dialog, "LOADING", null, null)
            }
            is ScreenState.Warning -> {
                UiUtils.changeFullscreenDialogState(fullscreen_dialog, "HIDDEN", null, null)
                UiUtils.showSnackBar(screenState.errorMessage, this)
            }
            is ScreenState.Error -> {
                UiUtils.changeFullscreenDialogState(fullscreen_dialog, "WARNING", screenState.errorMessage, null)
            }
            else -> UiUtils.changeFullscreenDialogState(fullscreen_dialog, "HIDDEN", null, null)
        }
    }

    override fun showUpdatedProduct(product: Product?) {
        // A null product returns early, skipping both the row refresh and checkCart.
        contentAdapter?.notifyItemChanged(presenter.contentList.indexOf(product ?: return))
        checkCart()
    }

    fun checkCart() {
        // A non-empty cart shows the bar after a 700 ms delay; an empty cart hides it on the next
        // main-loop pass.
        if (presenter.getCart(presenter.tariff.tariffId).isNotEmpty()) {
            handler.postDelayed({
                showContent()
            }, 700)
        } else {
            handler.post {
                hideContent()
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home menu item behaves like the back button.
            R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
