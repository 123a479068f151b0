/*
 * Shows one shop product in a bottom sheet and lets the user choose a variant, additives and a
 * quantity, then add it to the cart or update the existing cart line. Once the sheet is shown, the
 * fragment passes the ids from its arguments to the presenter. The presenter then calls back into
 * showProduct, setCheckListener, showCartItem, showAdditives, showCost and the quantity methods,
 * which fill views that are all found through the inflated root. User actions go back to the
 * presenter (variant index, additive toggles, quantity, save), and the host hears about deletions,
 * updates and closing through OnProductUpdatedListener. A product whose id is "cutlery" gets a
 * short, non-scrolling sheet and skips the image, badge and properties block.
 */
package com.veltalix.demorestaurant.ui.shop.product

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.shop.Additive
import com.veltalix.demorestaurant.data.model.shop.CartItem
import com.veltalix.demorestaurant.data.model.shop.Product
import com.veltalix.demorestaurant.data.model.shop.ProductType
import com.veltalix.demorestaurant.ui.base.BottomSheetStyledMvpDialog
import com.veltalix.demorestaurant.ui.base.recyclerview.BaseItemsAdapter
import com.veltalix.demorestaurant.ui.dialog.confirmation.ConfirmationDialog
import com.veltalix.demorestaurant.ui.shop.ShopRootActivity
import com.veltalix.demorestaurant.ui.shop.product.list.ImageCarouselAdapter
import com.veltalix.demorestaurant.ui.view.CheckBoxGroup
import com.veltalix.demorestaurant.util.AnalyticsHelper
import com.veltalix.demorestaurant.util.CollectionHelper
import com.veltalix.demorestaurant.util.RoundUtils
import com.veltalix.demorestaurant.util.business.BusinessUtils
import com.veltalix.demorestaurant.util.isNotShowing
import com.veltalix.demorestaurant.util.show
import com.veltalix.demorestaurant.util.ui.getColorFromAttr
import com.veltalix.demorestaurant.util.ui.hide
import com.veltalix.demorestaurant.util.ui.show

import me.relex.circleindicator.CircleIndicator

import moxy.ktx.moxyPresenter

import org.koin.android.ext.android.getKoin

/**
 * Every view lookup goes through root, so the presenter callbacks below must not run before
 * setupDialog has inflated it.
 */
class ProductDialogFragment : BottomSheetStyledMvpDialog(), ProductDialogView {
    companion object {
        /**
         * Used as a divisor, not as a percentage: setupFullHeight subtracts heightPixels / 10, so
         * a 2400 px screen gives a 2160 px sheet.
         */
        const val HEIGHT_PERCENT_OFFSET_TOP = 10

        /**
         * The listener is set straight on the new instance, not put into the Bundle. The arguments
         * must hold "product_id", or the show listener throws IllegalArgumentException. They may
         * also hold "product_name", "provider_id", "section_id" and "tariff_id".
         */
        fun createInstance(args: Bundle?, listener: OnProductUpdatedListener): ProductDialogFragment {
            return ProductDialogFragment().apply {
                arguments = args
                this.listener = listener
            }
        }
    }

    /**
     * Callback to the host. onDialogDismiss has an empty default, so implementers only need to
     * provide onUpdatedProduct.
     */
    interface OnProductUpdatedListener {
        fun onDialogDismiss() {}

        fun onUpdatedProduct(deleted: Boolean, count: Int)
    }

    /**
     * The presenter instance comes from Koin, but moxyPresenter owns it and ties it to this view's
     * lifecycle.
     */
    val presenter: ProductDialogPresenter by moxyPresenter {
        getKoin().get<ProductDialogPresenter>()
    }

    private lateinit var root: View

    /**
     * Replaced on each showProduct call. Its order matches the checkboxes in wishes_layout, and
     * showAdditives depends on that by index.
     */
    private var additiveList: List<Additive> = listOf()
    /**
     * Its indices match the radio buttons in rg_vars and the "checkbox_<index>" tags of the
     * multi-select boxes, so the presenter and setCheckListener can map a view back to its
     * ProductType.
     */
    private var variantList: List<ProductType> = listOf()
    /**
     * Filled by showProduct and handed to CheckBoxGroup in setCheckListener, so the multi-select
     * boxes must be built before setCheckListener runs.
     */
    private val variantMultiList: HashMap<CheckBox, ProductType> = HashMap()
    /**
     * Created in setCheckListener. Its callback reads this field through a safe call, because the
     * lambda is built before the assignment finishes.
     */
    private var checkBoxGroup: CheckBoxGroup<ProductType>? = null
    /**
     * Set by showCutlery or showCartItem. Reading it earlier, for example in the multi-select
     * callback, throws because it is lateinit.
     */
    private lateinit var cartItem: CartItem
    /**
     * One shared listener for all additive checkboxes. showAdditives detaches and reattaches it so
     * that changes made in code are not reported back to the presenter.
     */
    private var checkedListener: CompoundButton.OnCheckedChangeListener? = null

    private var productImageAdapter: ImageCarouselAdapter? = null

    private var listener: OnProductUpdatedListener? = null
    private var adapter: BaseItemsAdapter? = null

    /**
     * Kept so the minus button does not open a second confirmation while one is already showing.
     */
    private var confirmationDialog: ConfirmationDialog? = null

    /**
     * The layout is inflated without a parent and becomes the dialog content; this assignment
     * initialises root.
     */
    override fun setupDialog(dialog: Dialog, style: Int) {
        root = View.inflate(requireContext(), R.layout.dialog_shop_product, null)
        dialog.setContentView(root)
    }

    /**
     * Sets up loading, sizing and dismissal behaviour. Product data arrives later through the
     * presenter callbacks.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The lambda parameter named listener is the DialogInterface being shown, not the
        // fragment's field. That is why it is cast to BottomSheetDialog below, and why the
        // fragment's listener is qualified with this@ProductDialogFragment.
        dialog.setOnShowListener { listener ->
            val productId = arguments?.getString("product_id") ?: throw IllegalArgumentException("Unknown product id")
            // The name from the arguments is shown at once, while the rest of the content is still
            // loading.
            root.findViewById<TextView>(R.id.tv_name).text = arguments?.getString("product_name", "")

            // Shimmer placeholders run until showProduct or showError stops them.
            root.findViewById<ShimmerFrameLayout>(R.id.shimmer).startShimmerAnimation()
            root.findViewById<ShimmerFrameLayout>(R.id.shimmer_content).startShimmerAnimation()
            arguments?.let {
                // Loading starts only when the sheet is actually shown. The presenter reports back
                // through showProduct or showError.
                presenter.init(
                    productId,
                    it.getString("provider_id"),
                    it.getString("section_id"),
                    it.getString("tariff_id")
                )
            }
            // design_bottom_sheet is the Material frame that holds the content; its behaviour
            // controls the sheet states.
            val bottomSheet = (listener as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)
            bottomSheet?.let {
                val dialogBehavior: BottomSheetBehavior<FrameLayout> = BottomSheetBehavior.from(it)
                // For cutlery, the scroll area is set to twice the name's measured height (a 48 px
                // name gives 96 px), which makes a short fixed sheet.
                if (productId == "cutlery") {
                    val layoutParams = root.findViewById<NestedScrollView>(R.id.scroll).layoutParams
                    layoutParams.height = root.findViewById<TextView>(R.id.tv_name).measuredHeight * 2
                    root.findViewById<NestedScrollView>(R.id.scroll).layoutParams = layoutParams
                    // Returning true consumes every touch, so the shortened content cannot be
                    // scrolled.
                    root.findViewById<NestedScrollView>(R.id.scroll).setOnTouchListener { _, _ -> true }
                } else {
                    // Every other product gets a tall sheet; see setupFullHeight.
                    setupFullHeight(it)
                }

                // Hidden dismisses only non-cutlery sheets. Collapsed notifies the host and
                // dismisses for any product.
                dialogBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        if (productId != "cutlery" &&
                            newState == BottomSheetBehavior.STATE_HIDDEN
                        ) {
                            dismiss()
                        }
                        if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                            this@ProductDialogFragment.listener?.onDialogDismiss()
                            dismiss()
                        }
                    }

                    override fun onSlide(bottomSheet: View, slideOffset: Float) = Unit
                })
                // With skipCollapsed set, dragging down goes past the collapsed state. The sheet
                // then opens fully expanded.
                dialogBehavior.skipCollapsed = true
                dialogBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
        // Back is handled only on ACTION_UP, and down events return false. Returning true on the
        // up event stops the dialog's own cancel handling, so the host is notified here once
        // instead of again from onCancel.
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                this@ProductDialogFragment.listener?.onDialogDismiss()
                dismiss()
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
        return dialog
    }

    /**
     * Builds the full product view in order: variant selectors, analytics, additives, then (for
     * non-cutlery products) images, properties and badge, then the description. It then removes
     * the loading skeleton and binds the quantity and cart buttons. Inside this method, cartItem
     * means the parameter, not the field.
     */
    override fun showProduct(product: Product, imageFormat: String, cartItem: CartItem, currency: String) {
        variantList = product.typesList
        additiveList = product.additiveList

        // The radio group is emptied first, so a repeated call does not add duplicate variant
        // buttons.
        root.findViewById<RadioGroup>(R.id.rg_vars).clearCheck()
        root.findViewById<RadioGroup>(R.id.rg_vars).removeAllViews()

        // Single choice (exactly one unit allowed): more than one variant gets radio buttons, and
        // exactly one variant shows only its description.
        if (product.countMin == 1 && product.countMax == 1) {
            root.findViewById<LinearLayout>(R.id.layout_type_single).show()
            if (variantList.size > 1) {
                variantList.forEach {
                    val themeWrapper = ContextThemeWrapper(context, R.style.CheckBoxStyle)
                    val rb = RadioButton(themeWrapper)

                    // variety already ends with a space and the templates below add another, so
                    // the name and the price are separated by two spaces.
                    val variety = if (it.description.isNotEmpty()) {
                        "${it.name} (${it.description}) "
                    } else {
                        "${it.name} "
                    }
                    // cost is a String parsed to Double. A non-numeric value throws
                    // NumberFormatException.
                    val price = RoundUtils.roundPrice(it.cost.toDouble())
                    // A discount is shown when costWithDiscount is present and not the literal
                    // "0".
                    val text = if (it.costWithDiscount != null && it.costWithDiscount != "0") {
                        val priceDiscount = RoundUtils.roundPrice((it.costWithDiscount ?: "0.0").toDouble())
                        // The layout is variety, discounted price, currency, then the original
                        // price and currency, which get struck through.
                        val fullText = "$variety $priceDiscount $currency $price $currency"
                        SpannableString(fullText).apply {
                            // This is the start of the original price. For variety "Pizza ",
                            // discount "90" and "RUB", the prefix "Pizza  90 RUB" is 13 characters
                            // long, so from is 14, where "100 RUB" begins.
                            val from = "$variety $priceDiscount $currency".length + 1
                            val to = this.length
                            // The original price is struck through and drawn smaller.
                            setSpan(StrikethroughSpan(), from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            setSpan(
                                AbsoluteSizeSpan(
                                    requireActivity().resources.getDimensionPixelSize(R.dimen.font_size_small)
                                ), from, to,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            // The name part gets content_text.
                            setSpan(
                                ForegroundColorSpan(
                                    requireActivity().getColorFromAttr(R.attr.content_text)
                                ), 0, variety.length,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            // Everything after variety plus one space, meaning both prices, gets
                            // content_stroke.
                            setSpan(
                                ForegroundColorSpan(
                                    requireActivity().getColorFromAttr(R.attr.content_stroke)
                                ), variety.length + 1, to,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                    } else {
                        val fullText = "$variety $price $currency"
                        SpannableString(fullText).apply {
                            val end = this.length
                            // The index just after the price. For "Soup " (5 chars) and price
                            // "250": 5 + 1 + 3 = 9. The content_text span covers 0..9, and the
                            // content_stroke span covers 6..end, so the two overlap on the price.
                            val priceOffset = variety.length + 1 + price.length
                            setSpan(
                                ForegroundColorSpan(
                                    requireActivity().getColorFromAttr(R.attr.content_text)
                                ), 0, priceOffset,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            setSpan(
                                ForegroundColorSpan(
                                    requireActivity().getColorFromAttr(R.attr.content_stroke)
                                ), variety.length + 1, end,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                    }
                    rb.text = text

                    // Buttons are added in variantList order, so a child index equals a variant
                    // index in setCheckListener.
                    root.findViewById<RadioGroup>(R.id.rg_vars).addView(rb)
                }
            } else if (variantList.size == 1) {
                root.findViewById<TextView>(R.id.tv_single_variant).show()
                // With one variant there is nothing to pick, so only its description is shown.
                root.findViewById<TextView>(R.id.tv_single_variant).text = variantList[0].description
            }
            // This overrides the show() above: the radio section stays visible only when there is
            // more than one variant.
            root.findViewById<LinearLayout>(R.id.layout_type_single).visibility =
                if (variantList.size > 1) View.VISIBLE else View.GONE
        } else if (product.countMax > 1 && variantList.size > 1) {
            root.findViewById<LinearLayout>(R.id.layout_type_multi).show()
            // The upper bound is capped by the number of variants: countMax 5 with 3 variants
            // gives 3.
            val maxCount = if (product.countMax > variantList.size) variantList.size else product.countMax
            // Hint text. Equal min and max use the plural form with (countMin, maxCount). A range
            // with maxCount > 1 uses select_several_types. Otherwise the singular plural form with
            // 1 is used. Example: min 1, max 3, four variants → select_several_types(1, 3).
            val descriptionText: String =
                if (product.countMax == product.countMin) {
                    requireActivity().resources.getQuantityString(
                        R.plurals.select_several_product_type,
                        maxCount, product.countMin, maxCount
                    )
                } else {
                    if (maxCount > 1) {
                        requireActivity().resources.getString(
                            R.string.select_several_types,
                            product.countMin, maxCount
                        )
                    } else {
                        requireActivity().resources.getQuantityString(R.plurals.select_several_product_type, 1, 1)
                    }
                }
            root.findViewById<TextView>(R.id.tv_choose_description).text = descriptionText

            // These are the type ids already stored in the cart line; they decide the initial
            // checked state.
            val typeIds = CollectionHelper.convertStringToList(cartItem.typeId)
            variantList.forEachIndexed { index, productType ->
                var enable = true
                if (variantList.size >= product.countMax) {
                    enable = typeIds.contains(productType.typeId)
                }
                if (presenter.isRemaindersAvailable(cartItem, productType.typeId)) {
                    if (cartItem.id == 0L || enable) {
                        enable = true
                    }
                } else {
                    enable = false
                }
                // The index becomes the tag "checkbox_<index>", which setCheckListener parses back
                // into a variantList position.
                val checkBox = generateCheckBox(index, productType, typeIds.contains(productType.typeId), enable)
                root.findViewById<LinearLayout>(R.id.layout_type_list_multi).addView(checkBox)
                variantMultiList[checkBox] = productType
            }
        }

        // Sends a "view_item" analytics event with the product name and its typeCost string.
        AnalyticsHelper.pushEvent(requireActivity(), "view_item", Bundle().apply {
            putString("name", product.name)
            putString("price", product.typeCost)
        })

        // Reassigned on each call. It sends the additive id stored in the checkbox tag, plus the
        // new state, to the presenter.
        checkedListener =
            CompoundButton.OnCheckedChangeListener { cb, isChecked ->
                presenter.onAdditiveChecked(cb.tag.toString(), isChecked)
            }

        if (additiveList.isNotEmpty()) {
            // Each additive gets a checkbox with label "name + price currency". The name is
            // coloured content_text, and everything after name + 1 is coloured content_stroke. For
            // "Cheese + 50 RUB", that is 0..6 and 7..end.
            additiveList.forEach { item ->
                val themeWrapper = ContextThemeWrapper(context, R.style.CheckBoxStyle)
                val cb = CheckBox(themeWrapper)
                cb.textSize = 15f
                cb.tag = item.additiveId
                val price = RoundUtils.roundPrice(item.cost.toDouble())
                val text = "${item.name} + $price $currency"
                val ss = SpannableString(text)
                ss.setSpan(
                    ForegroundColorSpan(requireActivity().getColorFromAttr(R.attr.content_text)),
                    0, item.name.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                ss.setSpan(
                    ForegroundColorSpan(requireActivity().getColorFromAttr(R.attr.content_stroke)),
                    item.name.length + 1, ss.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                cb.text = ss
                cb.setOnCheckedChangeListener(checkedListener)

                root.findViewById<LinearLayout>(R.id.wishes_layout).addView(cb)
            }
            (root.findViewById<TextView>(R.id.tv_wishes).parent as View).show()
        } else {
            (root.findViewById<TextView>(R.id.tv_wishes).parent as View).hide()
        }

        // Cutlery skips the images, properties, badge and content block entirely.
        if (product.productId != "cutlery") {
            val images = presenter.getProductImages(product)

            val rectanglePhoto = imageFormat == "rectangle"

            // Properties are shown as items that wrap into rows through FlexboxLayoutManager.
            adapter = BaseItemsAdapter(product.propertyList.toMutableList(), null)
            root.findViewById<RecyclerView>(R.id.rv_properties).layoutManager = FlexboxLayoutManager(
                requireContext()
            ).apply {
                justifyContent = JustifyContent.FLEX_START
                flexWrap = FlexWrap.WRAP
            }
            root.findViewById<RecyclerView>(R.id.rv_properties).adapter = adapter

            // Collects image URLs. When there are none, it falls back to a single empty entry, so
            // the pager is never given an empty list.
            val urlList = mutableListOf<String>().let { list ->

                images.forEach { list.add(it.url) }

                list.ifEmpty { listOf("") }
            }
            productImageAdapter = ImageCarouselAdapter(requireActivity(), urlList, rectanglePhoto)
            root.findViewById<ViewPager>(R.id.image_pager).adapter = productImageAdapter

            // The rectangle format halves the pager height taken from its layout params.
            if (rectanglePhoto) {
                val layoutParams = root.findViewById<ViewPager>(R.id.image_pager).layoutParams
                layoutParams.height = layoutParams.height / 2
                root.findViewById<ViewPager>(R.id.image_pager).layoutParams = layoutParams
            }

            // The dot indicator is bound only when there is more than one image to page through.
            if (images.size > 1) {
                root.findViewById<CircleIndicator>(R.id.indicator).also {
                    it.setViewPager(root.findViewById(R.id.image_pager))
                }
            }

            // Known badge strings map to drawables, and any other non-empty value passes resource
            // id 0. Only a null or empty badge hides the view.
            if (product.badge.isNullOrEmpty().not()) {
                root.findViewById<ImageView>(R.id.iv_badge).setImageResource(
                    when (product.badge) {
                        "new" -> R.drawable.delivery_badge_new
                        "spicy" -> R.drawable.delivery_badge_hot
                        "vegetarian" -> R.drawable.delivery_badge_vegan
                        "halal" -> R.drawable.delivery_badge_halal
                        "popular" -> R.drawable.delivery_badge_hit
                        else -> 0
                    }
                )
            } else {
                root.findViewById<ImageView>(R.id.iv_badge).hide()
            }

            root.findViewById<LinearLayout>(R.id.content).show()
        }

        if (product.description.isEmpty()) {
            root.findViewById<TextView>(R.id.tv_description).hide()
        } else {
            root.findViewById<TextView>(R.id.tv_description).text = product.description
        }

        // The loading state ends here: the shimmer stops, the skeletons are hidden and the real
        // bottom bar appears.
        root.findViewById<ShimmerFrameLayout>(R.id.shimmer).stopShimmerAnimation()
        root.findViewById<ShimmerFrameLayout>(R.id.shimmer_content).stopShimmerAnimation()

        root.findViewById<View>(R.id.bottom_skeleton).hide()
        root.findViewById<View>(R.id.bottom_content).show()

        root.findViewById<LinearLayout>(R.id.skeleton).hide()
        root.findViewById<FrameLayout>(R.id.frame_progress).hide()

        root.findViewById<ImageButton>(R.id.btn_plus).setOnClickListener {
            // Requests the current quantity plus one from the presenter.
            presenter.changeQuantity(presenter.quantity + 1)
        }

        // At quantity 1, a decrement would remove the item, so a confirmation is asked for first.
        // Above 1, the quantity just decreases.
        root.findViewById<ImageButton>(R.id.btn_minus).setOnClickListener {
            if (presenter.quantity == 1) {
                if (confirmationDialog.isNotShowing()) {
                    val dialog =
                        ConfirmationDialog(
                            getString(R.string.delete_product_from_cart),
                            object : ConfirmationDialog.ConfirmActionListener {
                                // On accept: decrease the quantity, report deleted = true to the
                                // host, notify that the sheet closes, then dismiss.
                                override fun onAccept() {
                                    confirmationDialog?.dismiss()
                                    presenter.changeQuantity(presenter.quantity - 1)
                                    listener?.onUpdatedProduct(true, presenter.quantity - 1)
                                    listener?.onDialogDismiss()
                                    dismiss()
                                }

                                override fun onReject() {
                                    confirmationDialog?.dismiss()
                                }
                            }
                        )
                    confirmationDialog = dialog
                    dialog.show(requireActivity().supportFragmentManager)
                }
            } else {
                presenter.changeQuantity(presenter.quantity - 1)
            }
        }

        // An existing cart line (non-zero id) is updated with saveItem(true). A new line is saved
        // directly only if the cart already belongs to the same provider and tariff.
        root.findViewById<AppCompatButton>(R.id.btn_add_to_cart).setOnClickListener {
            if (cartItem.id != 0L) {
                presenter.saveItem(true)
            } else {
                // providerId is asserted non-null here, so a product without one throws on click.
                if (presenter.isSameProvider(product.providerId!!, presenter.tariffId)) {
                    presenter.saveItem(false)
                } else {
                    // For a different provider, confirming clears the cart, has the host
                    // ShopRootActivity re-check the cart, and then saves. The cast throws if the
                    // activity is any other type.
                    val builder = AlertDialog.Builder(requireContext())
                    builder.setMessage(requireActivity().getString(R.string.change_provider_alert))

                    builder.setPositiveButton(R.string.dialog_answer_confirm) { _, _ ->
                        presenter.clearCartList()
                        (activity as ShopRootActivity).checkCart("")
                        presenter.saveItem(false)
                    }
                    builder.setNegativeButton(R.string.dialog_answer_cancel) { dialog, _ ->
                        dialog.dismiss()
                    }
                    builder.create().show()
                }
            }
        }
    }

    /**
     * Ends the loading state and replaces the purchase controls with the error text. The cart
     * button becomes a plain close button with no icon.
     */
    override fun showError(text: String) {
        root.findViewById<ShimmerFrameLayout>(R.id.shimmer).stopShimmerAnimation()
        root.findViewById<ShimmerFrameLayout>(R.id.shimmer_content).stopShimmerAnimation()

        root.findViewById<View>(R.id.bottom_skeleton).hide()
        root.findViewById<LinearLayout>(R.id.skeleton).hide()
        root.findViewById<ProgressBar>(R.id.progress).hide()

        root.findViewById<TextView>(R.id.tv_error).text = text

        root.findViewById<View>(R.id.bottom_content).show()
        // Count and sum are hidden, so only the message and the close button remain.
        root.findViewById<View>(R.id.bottom_content).findViewById<View>(R.id.view_count).hide()
        root.findViewById<View>(R.id.bottom_content).findViewById<AppCompatTextView>(R.id.tv_sum_title).hide()
        root.findViewById<View>(R.id.bottom_content).findViewById<AppCompatTextView>(R.id.tv_sum).hide()

        root.findViewById<View>(R.id.bottom_content).findViewById<AppCompatButton>(R.id.btn_add_to_cart)
            .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)

        root.findViewById<View>(R.id.bottom_content).findViewById<AppCompatButton>(R.id.btn_add_to_cart)
            .text = getString(R.string.dialog_answer_close)
        root.findViewById<View>(R.id.bottom_content).findViewById<AppCompatButton>(R.id.btn_add_to_cart)
            .setOnClickListener {
                dismiss()
            }
    }

    /**
     * Binds selection handlers after showProduct has built the views. The map passed to
     * CheckBoxGroup is used as it stands at this moment.
     */
    override fun setCheckListener(product: Product) {
        root.findViewById<RadioGroup>(R.id.rg_vars).setOnCheckedChangeListener { _, checkedId ->
            if (checkedId != -1) {
                // The child index of the checked button equals its variantList index, because
                // buttons are added in list order.
                val id = root.findViewById<RadioGroup>(R.id.rg_vars).indexOfChild(
                    root.findViewById<RadioGroup>(R.id.rg_vars).findViewById(checkedId)
                )
                presenter.onSelectedItemType(id)
            }
        }

        // On each multi-select change, enabled states are recomputed and then the presenter
        // recalculates.
        checkBoxGroup = CheckBoxGroup(variantMultiList) { selected ->
            if ((checkBoxGroup?.checkedCount ?: 0) >= product.countMax) {
                for (i in 0 until root.findViewById<LinearLayout>(R.id.layout_type_list_multi).childCount) {
                    (root.findViewById<LinearLayout>(R.id.layout_type_list_multi).getChildAt(i) as CheckBox)
                        .isEnabled = (
                        root.findViewById<LinearLayout>(R.id.layout_type_list_multi).getChildAt(i) as CheckBox
                        ).isChecked
                }
            } else {
                // Below the limit, each tagged box is re-enabled according to stock. For example,
                // tag "checkbox_2" splits to "2", which selects variantList[2]. Boxes without a
                // tag are simply enabled.
                for (i in 0 until root.findViewById<LinearLayout>(R.id.layout_type_list_multi).childCount) {
                    val checkbox = root.findViewById<LinearLayout>(R.id.layout_type_list_multi).getChildAt(i) as CheckBox
                    if (checkbox.tag != null) {
                        checkbox.tag?.let {
                            val item = variantList[checkbox.tag.toString().split("checkbox_")[1].toInt()]
                            // This reads the cartItem field, which must already have been set by
                            // showCartItem or showCutlery.
                            checkbox.isEnabled = presenter.isRemaindersAvailable(cartItem, item.typeId)
                        }
                    } else checkbox.isEnabled = true
                }
            }
            presenter.calculateAndDisplayItemData(selected)
        }
    }

    /**
     * Builds the same label and spans as the radio buttons in showProduct. Here the currency comes
     * from the presenter, falling back to "RUB" when it is null.
     */
    private fun generateCheckBox(index: Int, productType: ProductType, checked: Boolean, enable: Boolean): CheckBox {
        val themeWrapper = ContextThemeWrapper(context, R.style.CheckBoxStyle)
        val checkBox = CheckBox(themeWrapper)

        val currency = presenter.currency ?: "RUB"

        val variety = if (productType.description.isNotEmpty()) {
            "${productType.name} (${productType.description}) "
        } else {
            "${productType.name} "
        }
        val price = RoundUtils.roundPrice(productType.cost.toDouble())
        val text = if (productType.costWithDiscount != null && productType.costWithDiscount != "0") {
            val priceDiscount = RoundUtils.roundPrice((productType.costWithDiscount ?: "0.0").toDouble())
            val fullText = "$variety $priceDiscount $currency $price $currency"
            SpannableString(fullText).apply {
                val from = "$variety $priceDiscount $currency".length + 1
                val to = this.length
                setSpan(StrikethroughSpan(), from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(
                    AbsoluteSizeSpan(
                        requireActivity().resources.getDimensionPixelSize(R.dimen.font_size_small)
                    ), from, to,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                setSpan(
                    ForegroundColorSpan(
                        requireActivity().getColorFromAttr(R.attr.content_text)
                    ), 0, variety.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                setSpan(
                    ForegroundColorSpan(
                        requireActivity().getColorFromAttr(R.attr.content_stroke)
                    ), variety.length + 1, to,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        } else {
            val fullText = "$variety $price $currency"
            SpannableString(fullText).apply {
                val end = this.length
                val priceOffset = variety.length + 1 + price.length
                setSpan(
                    ForegroundColorSpan(
                        requireActivity().getColorFromAttr(R.attr.content_text)
                    ), 0, priceOffset,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                setSpan(
                    ForegroundColorSpan(
                        requireActivity().getColorFromAttr(R.attr.content_stroke)
                    ), variety.length + 1, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        checkBox.text = text
        checkBox.isChecked = checked
        checkBox.isEnabled = enable
        // This tag is what setCheckListener parses to find the variant index.
        checkBox.tag = "checkbox_$index"
        return checkBox
    }

    /**
     * Stores the cutlery cart line only; the view does not change.
     */
    override fun showCutlery(cartItem: CartItem) {
        this.cartItem = cartItem
    }

    /**
     * Matches by position: child i of wishes_layout is assumed to be the checkbox for
     * additiveList[i]. Membership uses Additive equality.
     */
    override fun showAdditives(checkedAdditiveList: List<Additive>) {
        additiveList.forEachIndexed { index, value ->
            val cb = root.findViewById<LinearLayout>(R.id.wishes_layout).getChildAt(index) as CheckBox
            // The listener is removed while the state is set, so the presenter is not told about a
            // change it made itself.
            cb.setOnCheckedChangeListener(null)
            cb.isChecked = checkedAdditiveList.contains(value)
            cb.setOnCheckedChangeListener(checkedListener)
        }
    }

    /**
     * Restores the selection of the cart line. Multi-select restores the checked boxes only for a
     * saved line that has type ids, after filtering by stock.
     */
    override fun showCartItem(cartItem: CartItem, typeIndex: Int, isSaved: Boolean) {
        this.cartItem = cartItem
        if (presenter.product.isMultiSelectionProduct()) {
            if (cartItem.typeId.isNotEmpty() && isSaved) {
                checkBoxGroup?.setValues(presenter.getTypeListWithRemainders(cartItem.typeId))
            }
        } else {
            // Radio buttons exist only with more than one variant. If setCheckListener has already
            // run, checking one also reaches presenter.onSelectedItemType.
            if (variantList.size > 1) {
                (root.findViewById<RadioGroup>(R.id.rg_vars).getChildAt(typeIndex) as RadioButton).isChecked = true
            }
        }
    }

    /**
     * A null isMinusEnabled leaves the minus button's current state unchanged.
     */
    override fun changeQuantityState(isMinusEnabled: Boolean?, isPlusEnabled: Boolean) {
        isMinusEnabled?.let {
            root.findViewById<ImageButton>(R.id.btn_minus).isEnabled = it
        }
        root.findViewById<ImageButton>(R.id.btn_plus).isEnabled = isPlusEnabled
    }

    override fun showQuantity(quantity: Int) {
        root.findViewById<TextView>(R.id.tv_count).text = "$quantity"
    }

    /**
     * Dismisses first when asked, and signals onDialogDismiss when the cost needs refreshing. The
     * update is always reported last, with isDeleted and count.
     */
    override fun onUpdatedProduct(isDeleted: Boolean, withDismiss: Boolean, refreshCostRequired: Boolean, count: Int) {
        if (withDismiss) {
            dismiss()
        }

        if (refreshCostRequired) {
            listener?.onDialogDismiss()
        }

        listener?.onUpdatedProduct(isDeleted, count)
    }

    /**
     * With a discount, the text is "old new" and the old price is struck through, in
     * content_stroke and medium size. For 100 → 90 with symbol "€", the text is "100 € 90 €" and
     * the spans cover 0..5.
     */
    override fun showCost(cost: Double, priceNoDiscount: Double?) {
        val balanceCurrencySymbol =
            BusinessUtils.getCurrencySymbol(requireContext(), presenter.profile.balanceCurrency)
        val price = "${RoundUtils.roundPrice(cost)} $balanceCurrencySymbol"
        val costNoDiscount = if (priceNoDiscount != null) {
            "${RoundUtils.roundPrice(priceNoDiscount)} $balanceCurrencySymbol"
        } else {
            null
        }
        val fullText = if (priceNoDiscount != null) {
            "$costNoDiscount $price"
        } else {
            price
        }
        val ss = SpannableString(fullText)
        if (costNoDiscount != null) {
            ss.setSpan(
                ForegroundColorSpan(requireActivity().getColorFromAttr(R.attr.content_stroke)),
                0, costNoDiscount.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            ss.setSpan(
                AbsoluteSizeSpan(requireActivity().resources.getDimensionPixelSize(R.dimen.font_size_medium)),
                0, costNoDiscount.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            ss.setSpan(StrikethroughSpan(), 0, costNoDiscount.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        root.findViewById<View>(R.id.bottom_content).findViewById<AppCompatTextView>(R.id.tv_sum).text = ss
    }

    override fun showControlButton(enable: Boolean, text: String) {
        root.findViewById<AppCompatButton>(R.id.btn_add_to_cart).isEnabled = enable
        root.findViewById<AppCompatButton>(R.id.btn_add_to_cart).text = text
    }

    /**
     * Covers cancels other than the back key, such as a tap outside, so the host is still
     * notified.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onDialogDismiss()
    }

    /**
     * Sets the sheet height to the screen height minus a tenth, leaving the top tenth of the
     * screen uncovered.
     */
    private fun setupFullHeight(bottomSheet: View) {
        val dm = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(dm)
        val heightPixels = dm.heightPixels
        val height = heightPixels - heightPixels / HEIGHT_PERCENT_OFFSET_TOP

        val layoutParams = bottomSheet.layoutParams
        layoutParams.height = height
        bottomSheet.layoutParams = layoutParams
    }
}
