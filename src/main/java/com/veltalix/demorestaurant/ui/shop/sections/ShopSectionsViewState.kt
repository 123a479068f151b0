/*
 * Proxies the section view: each showSectionList call is queued, passed to every attached view,
 * and then dropped from the queue.
 */
package com.veltalix.demorestaurant.ui.shop.sections

import com.veltalix.demorestaurant.data.model.shop.Section
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

class `ShopSectionsView$$State`:
    MvpViewState<ShopSectionsView>(),
    ShopSectionsView
{

    inner class ShowSectionListCommand internal constructor(val sectionList: List<Section>?) : ViewCommand<ShopSectionsView>("showSectionList", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ShopSectionsView) {
            mvpView.showSectionList(sectionList)
        }

    }

    override fun showSectionList(sectionList: List<Section>?) {
        val viewCommand = ShowSectionListCommand(sectionList)
        viewCommands.beforeApply(viewCommand)
        // With no view attached, afterApply is skipped, so the section list stays queued and is
        // delivered once when a view attaches.
        if(views.isNullOrEmpty()) return
        for (view in views)
        view.showSectionList(sectionList)
        viewCommands.afterApply(viewCommand)
    }
}
