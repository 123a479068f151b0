/*
 * A story entry whose unique id is just its id, with url holding a list of addresses.
 */
package com.veltalix.demorestaurant.data.model

import com.veltalix.demorestaurant.data.model.base.IHasId

data class StoryItem(
    val id: String,
    val title: String,
    val previewUrl: String,
    val url: List<String>
) : IHasId {

  override fun getUniqueId(): String =
    id

}
