/*
 * Shows a provider's sections as a grid and passes taps on to the shop root. The presenter is made
 * through Koin with the provider id from the arguments, and it supplies both the provider for the
 * toolbar title and the section list. The grid adapter starts from the presenter's current list,
 * and showSectionList refills it. A tap builds the catalog's arguments and asks ShopRootActivity
 * to switch fragments, so this fragment must be hosted by that activity.
 */
package com.veltalix.demorestaurant.ui.shop.sections

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veltalix.demorestaurant.AppParams
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.shop.Section
import com.veltalix.demorestaurant.ui.main.provider.list.single.ProviderSectionAdapter
import com.veltalix.demorestaurant.ui.shop.ShopRootActivity
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import org.koin.android.ext.android.getKoin

/**
 * Sections of one provider (nav_sections): a grid of section tiles; a tap opens the catalog of that
 * section through the shop root.
 */
class ShopSectionsFragment : MvpAppCompatFragment(R.layout.fragment_shop_sections), ShopSectionsView {

    val presenter: ShopSectionsPresenter by moxyPresenter {
        getKoin().get<ShopSectionsPresenter>().apply {
            providerId = arguments?.getString("provider_id")
        }
    }

    private var sectionAdapter: ProviderSectionAdapter? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title is set only when an id was passed and the presenter finds that provider;
        // otherwise the toolbar keeps its current text.
        presenter.providerId?.let { id ->
            presenter.getProvider(id)?.let { (activity as ShopRootActivity).setToolbarText(it.name) }
        }

        sectionAdapter = ProviderSectionAdapter(requireContext(), presenter.sectionList,
            ProviderSectionAdapter.TYPE_LARGE, object : ProviderSectionAdapter.ProviderSectionListener {
                override fun onItemClick(section: Section) {
                    val bundle = Bundle().apply {
                        putString("provider_id", section.providerId)
                        putString("section_id", section.sectionId)
                        putString("shop_screen_title", section.name)
                    }
                    (activity as ShopRootActivity).changeFragment(getString(R.string.fragment_delivery_catalog), bundle)
                }
            })
        view.findViewById<RecyclerView>(R.id.rv_sections).apply {
            // Three columns when AppParams.isMmzMammoth is set, two otherwise.
            layoutManager = GridLayoutManager(requireContext(), if (AppParams.isMmzMammoth) 3 else 2)
            adapter = sectionAdapter
        }
    }

    override fun showSectionList(sectionList: List<Section>?) {
        // A null list clears the grid. Before onViewCreated the adapter is null, so the call does
        // nothing.
        sectionAdapter?.setItems(sectionList ?: emptyList())
    }
}
