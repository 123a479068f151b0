/*
 * A screen that lists providers under a horizontal row of specialization filters. The presenter,
 * created through Koin and kept by Moxy, holds the provider and specialization lists, the paging
 * counters, the loading flag and the selected specializationId. The fragment wires a scroll
 * listener that asks the presenter for the next page. Tapping a specialization changes the filter,
 * resets paging, clears the list and requests the first page again. The presenter answers through
 * the show methods, which refill the adapters and switch the loading, warning and error views.
 */
package com.veltalix.demorestaurant.ui.shop.providers

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.shop.Provider
import com.veltalix.demorestaurant.data.model.shop.Specialization
import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddress
import com.veltalix.demorestaurant.data.model.tariff.Tariff
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.ui.base.recyclerview.PaginationScrollListener
import com.veltalix.demorestaurant.ui.shop.ShopRootActivity
import com.veltalix.demorestaurant.ui.shop.providers.list.ProviderAdapter
import com.veltalix.demorestaurant.ui.shop.providers.list.SpecializationAdapter
import com.veltalix.demorestaurant.ui.view.recyclerview.DividerItemDecorator
import com.veltalix.demorestaurant.util.ui.UiUtils
import com.veltalix.demorestaurant.util.ui.hide
import kotlinx.android.synthetic.main.fragment_shop_provider.*
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import org.koin.android.ext.android.getKoin

class ProviderListFragment : MvpAppCompatFragment(R.layout.fragment_shop_provider),
    ProviderListView {

    private var providerAdapter: ProviderAdapter? = null
    private var specAdapter: SpecializationAdapter? = null

    val presenter: ProviderListPresenter by moxyPresenter {
        getKoin().get<ProviderListPresenter>()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The title argument is optional; when it is present it is written to the host activity's
        // toolbar.
        arguments?.getString("shop_screen_title")?.let {
            (activity as ShopRootActivity).setToolbarText(it)
        }

        // Добавляем OnScrollListener для RecyclerView для pagination
        rv_providers.addOnScrollListener(object :
            PaginationScrollListener(rv_providers.layoutManager as LinearLayoutManager) {
            // Paging stops once the current page reaches the total. For example, page 3 of
            // totalPage 3 counts as the last page.
            override fun isLastPage() =
                presenter.providerListPage >= presenter.totalPage

            override fun isLoading() =
                presenter.isProviderListLoadingNow

            // The page counter is raised before the request, so the presenter fetches the next
            // page with the currently selected specialization.
            override fun loadMoreItems() {
                presenter.apply {
                    providerListPage += 1
                    getProvidersList(null, specializationId)
                }
            }

        })
        // The same margin is used for both inset values, so dividers are inset equally at both
        // ends.
        val offset = resources.getDimensionPixelSize(R.dimen.toolbar_back_button_margin_start)
        rv_providers.addItemDecoration(
            DividerItemDecorator(
                requireActivity(),
                false, true,
                offset,
                offset,
                false
            )
        )

        providerAdapter = ProviderAdapter(requireActivity(),
            presenter.providerList as List<Pair<Provider, ProviderAddress>>,
            object : ProviderAdapter.ProviderListener {
                override fun onItemClick(provider: Provider) {

                    // A catalogType of "section" opens the sections screen, and any other value
                    // opens the catalog screen. The title and the target screen id are chosen by
                    // the same test.
                    val fragmentTitle = if (provider.catalogType == "section")
                        getString(R.string.fragment_delivery_sections)
                    else
                        getString(R.string.fragment_delivery_catalog)
                    val fragmentId =
                        if (provider.catalogType == "section") R.id.nav_sections else R.id.nav_catalog
                    // The next screen receives the provider id, uses the provider name as its
                    // title, and gets the screen id in shop_screen_type. The flag tells it to load
                    // the provider.
                    val bundle = Bundle()
                    bundle.apply {
                        putString("provider_id", provider.providerId)
                        putString("shop_screen_title", provider.name)
                        putInt("shop_screen_type", fragmentId)
                        putBoolean("shop_should_load_provider", true)
                    }
                    (activity as ShopRootActivity).changeFragment(
                        fragmentTitle,
                        bundle
                    )
                }
            })

        specAdapter = SpecializationAdapter(presenter.specializationList,
            object : SpecializationAdapter.SpecializationListener {
                override fun onItemClick(specialization: Specialization) {
                    // Tapping an already checked specialization clears the filter id and unchecks
                    // every item in the list.
                    if (specialization.isChecked) {
                        presenter.specializationId = null

                        presenter.specializationList.forEach {
                            it.isChecked = false
                            presenter.updateSpecialization(specialization)
                        }
                    } else {
                        presenter.specializationId = specialization.specializationId

                        // Убеждаемся, что выбранный спиннер полностью отображается.
                        try {
                            // This centres the chosen item in the specialization row, with offset
                            // equal to half the row width minus half the item width. For example,
                            // a 1080 px row and a 200 px item give an offset of 440 px. If the
                            // item is not laid out, findViewByPosition returns null and no scroll
                            // happens. Any exception here is only printed, so the selection still
                            // goes ahead.
                            val linearLayoutManager =
                                (rv_specialization.layoutManager as LinearLayoutManager?)!!
                            linearLayoutManager.isSmoothScrollbarEnabled = true
                            val v = linearLayoutManager.findViewByPosition(
                                presenter.specializationList.indexOf(
                                    specialization
                                )
                            )
                            if (v != null) {
                                val childPosition = rv_specialization.getChildAdapterPosition(v)
                                val offset =
                                    rv_specialization.width / 2 - v.width / 2
                                linearLayoutManager.scrollToPositionWithOffset(
                                    childPosition,
                                    offset
                                )
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                        presenter.specializationList
                            .forEach {
                                // Only the item equal to the tapped specialization stays checked;
                                // all others are unchecked.
                                it.isChecked = specialization == it
                                presenter.updateSpecialization(specialization)
                            }
                    }
                    // Both page counters go back to 1, so the new filter starts from its first
                    // page.
                    presenter.providerListPage = 1
                    presenter.specializationPage = 1

                    // Убираю нижнюю тень для RV
                    view_shadow.hide()

                    // The old providers are cleared and the list redrawn before the new request,
                    // so results from the previous filter do not stay on screen.
                    presenter.providerList.clear()
                    providerAdapter?.notifyDataSetChanged()
                    presenter.getProvidersList(null, presenter.specializationId)

                    // Обновляю адаптер спецификации
                    specAdapter?.notifyDataSetChanged()
                }

            })

        // Both adapters are attached before presenter.init(). The show methods update an adapter
        // only when it is non-null.
        rv_specialization.adapter = specAdapter
        rv_providers.adapter = providerAdapter

        presenter.init()
    }


    /**
     * The tariff name replaces the toolbar title that was set from the arguments.
     */
    override fun showTariff(tariff: Tariff) {
        (activity as ShopRootActivity).setToolbarText(tariff.tariffName)
    }

    /**
     * The presenter's current profile is passed with the items so the adapter can use both when
     * binding.
     */
    override fun showSpecializationList(specializationList: List<Specialization>) {
        val profile = presenter.profile
        specAdapter?.apply {
            setItems(specializationList, profile)
        }
    }

    override fun showProviderList(providerList: List<Pair<Provider, ProviderAddress>>) {
        val profile = presenter.profile
        providerAdapter?.apply {
            setItems(providerList, profile)
        }
    }

    override fun showScreenState(screenState: ScreenState) {
        // The provider list is hidden only in the Error state and stays visible in every other
        // state.
        rv_providers.visibility = if (screenState is ScreenState.Error) View.GONE else View.VISIBLE
        // Loading hides the keyboard and shows the loading dialog. Warning shows the message in a
        // snackbar and hides the dialog. Error shows the dialog in its warning state with the
        // message. Any other state hides the dialog.
        when (screenState) {
            is ScreenState.Loading -> {
                UiUtils.hideKeyboard(requireActivity(), null)
                UiUtils.changeFullscreenDialogState(
                    fullscreen_dialog,
                    "LOADING"
                )
            }
            is ScreenState.Warning -> {
                UiUtils.showSnackBar(
                    screenState.errorMessage,
                    requireActivity()
                )
                UiUtils.changeFullscreenDialogState(
                    fullscreen_dialog,
                    "HIDDEN",
                    screenState.errorMessage
                )
            }
            is ScreenState.Error -> {
                UiUtils.changeFullscreenDialogState(
                    fullscreen_dialog,
                    "WARNING",
                    screenState.errorMessage
                )
            }
            else -> {
                UiUtils.changeFullscreenDialogState(
                    fullscreen_dialog,
                    "HIDDEN"
                )
            }
        }
    }

}
