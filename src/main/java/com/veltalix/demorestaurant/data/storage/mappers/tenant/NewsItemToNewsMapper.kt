/*
 * Maps a provider news item to a News model.
 */
package com.veltalix.demorestaurant.data.storage.mappers.tenant

import com.veltalix.demorestaurant.data.model.shop.News
import com.veltalix.demorestaurant.data.network.response.shop.ProviderNewsItem
import com.veltalix.demorestaurant.data.storage.EntityMapper
import java.util.Date

class NewsItemToNewsMapper : EntityMapper<ProviderNewsItem, News> {

    /**
     * A missing activeFrom becomes the current time in epoch milliseconds as text and a missing id
     * becomes "0"; the fourth and last arguments are always "" and 0.
     */
    override fun responseToCached(item: ProviderNewsItem): News {
        return News(
            item.id ?: "0",
            item.activeFrom ?: Date().time.toString(),
            item.name ?: "",
            "",
            item.logo ?: "",
            0
        )
    }
}
