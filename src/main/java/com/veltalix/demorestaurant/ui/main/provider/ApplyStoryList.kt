package com.veltalix.demorestaurant.ui.main.provider

import com.veltalix.demorestaurant.data.network.response.tenant.StoryListItem

fun MainProviderPresenter.applyStoryList(result: List<StoryListItem>) {
    // Only stories that have both content and a preview are shown
    val cachedList = storyListMapper.responseToCachedList(result)
        .filter { it.url.isNotEmpty() && it.previewUrl.isNotEmpty() }
    // The presenter's own copy and the view receive the same filtered items, so the two lists stay
    // in step.
    storyList = cachedList.toMutableList()
    getViewState().updateStoryList(cachedList)
}
