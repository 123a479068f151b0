/*
 * Pairs a Meta value with a nullable list of story items.
 */
package com.veltalix.demorestaurant.data.network.response.tenant

data class GetStoryListResult(
    val meta: Meta? = null,
    val list: List<StoryListItem>? = null
)
