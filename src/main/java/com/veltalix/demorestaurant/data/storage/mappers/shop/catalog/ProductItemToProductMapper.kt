/*
 * Builds a stored Product from one catalog product item, then attaches its base type, property
 * rows and stock remainders, none of which the constructor takes. The sectionId field is state on
 * the mapper: once a caller sets it, it overrides the section id of every item mapped afterwards.
 * At most one ProductType is produced, from the item's flat type fields, so typesList is empty
 * when typeId is null and additiveList is always empty.
 */
package com.veltalix.demorestaurant.data.storage.mappers.shop.catalog

import com.veltalix.demorestaurant.data.model.shop.Product
import com.veltalix.demorestaurant.data.model.shop.ProductRemainders
import com.veltalix.demorestaurant.data.model.shop.ProductType
import com.veltalix.demorestaurant.data.model.shop.filter.ProductProperty
import com.veltalix.demorestaurant.data.network.response.shop.ProductItem
import com.veltalix.demorestaurant.data.storage.EntityMapper

class ProductItemToProductMapper : EntityMapper<ProductItem, Product> {

    /**
     * It stays set across calls until reassigned, so a value left from an earlier section still
     * applies to later items.
     */
    var sectionId: String? = null

    override fun responseToCached(item: ProductItem): Product {
        val localSectionId = sectionId ?: item.sectionId
        var min = 1
        var max = 1
        item.typeCounts?.let {
            // A missing min or max falls back to 1; with no typeCounts at all the product counts
            // from 1 to 1.
            min = (it.min?.toLong() ?: 1L).toInt()
            max = (it.max?.toLong() ?: 1L).toInt()
        }
        // shouldOpenProductInCatalog is true only when shouldOpenProduct equals "1"; a null value
        // is read as "0" and gives false.
        val product = Product(
            productId = item.id,
            name = item.name ?: "",
            description = item.description ?: "",
            badgeId = item.badgeId,
            badge = item.badge,
            countMin = min,
            countMax = max,
            images = item.images,
            typeId = item.typeId,
            typeName = item.typeName,
            typeCost = item.typeCost,
            typeCostDiscount = item.typeCostDiscount,
            typeDescription = item.typeDescription,
            typesList = emptyList(),
            additiveList = emptyList(),
            options = null,
            price = null,
            sectionId = localSectionId,
            providerId = item.providerId,
            shouldOpenProductInCatalog = item.shouldOpenProduct?:"0"=="1"
        )
        item.typeId?.let {
            //base type if exists
            val types = listOf(
                ProductType(
                    typeId = it,
                    name = item.typeName ?: "",
                    cost = item.typeCost ?: "0.00",
                    costWithDiscount = item.typeCostDiscount,
                    description = product.typeDescription ?: ""
                )
            )
            types.forEach { productType ->
                productType.productId = product.productId
            }
            product.typesList = types
        }
        //properties
        val productPropertyList = mutableListOf<ProductProperty>()
        // Produces one ProductProperty per option, so a property with three options yields three
        // rows that share its id as their typeId.
        item.properties?.forEach { propertiesItem ->
            propertiesItem.propertyOptions.forEach { propertyOption ->
                productPropertyList.add(
                    ProductProperty(
                        propertyId = propertyOption.id,
                        typeId = propertiesItem.propertyId,
                        productId = product.productId,
                        name = propertyOption.name
                    )
                )
            }
        }
        //remainders
        val remaindersList = mutableListOf<ProductRemainders>()
        // Each remainder row is tied to the item's base typeId; a null addressId throws
        // NullPointerException and a missing count becomes 0.
        item.remainders?.forEach { remaindersItem ->
            remaindersList.add(
                ProductRemainders(
                    productId = item.id,
                    addressId = remaindersItem.addressId!!,
                    typeId = item.typeId,
                    count = remaindersItem.count ?: 0
                )
            )
        }
        product.remaindersList = remaindersList

        product.propertyList = productPropertyList
        return product
    }

}
