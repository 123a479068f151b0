/*
 * Maps a story list item to a StoryItem, passing the id through unchanged and replacing a null
 * name or logo with an empty string and null images with an empty list.
 */
package com.veltalix.demorestaurant.data.storage.mappers.tenant

import com.veltalix.demorestaurant.data.model.StoryItem
import com.veltalix.demorestaurant.data.network.response.tenant.StoryListItem
import com.veltalix.demorestaurant.data.storage.EntityMapper

class StoryListMapper : EntityMapper<StoryListItem, StoryItem> {

    override fun responseToCached(item: StoryListItem): StoryItem {
        return StoryItem(
            item.id,
            item.name ?: "",
            item.logo ?: "",
            item.images ?: emptyList()
        )
    }
}
