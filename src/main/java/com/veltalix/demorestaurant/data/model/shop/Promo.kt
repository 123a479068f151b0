package com.veltalix.demorestaurant.data.model.shop

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A stored provider banner (table banners, which TenantDao.deleteProviderBannerList clears before
 * the promo list is requested again).
 */
@Entity(tableName = "banners")
class Promo {
    /**
     * The id is not generated, so a banner with an id already stored conflicts with the stored
     * row.
     */
    @PrimaryKey
    var id: String = ""
}
