/*
 * Declares the Room queries behind the shop catalogue and the cart. They cover providers with
 * their addresses and delivery polygons, sections, products with photos, additives, types and
 * remainders, filter properties, specializations, and cart items with their promo info. Most
 * tables have a DELETE that empties them, keyed deletes, and reads that return null or an empty
 * list when nothing matches. Inserts ignore a row whose key already exists, and updates change
 * only existing rows. Storing a row that may or may not already be present therefore takes an
 * insert paired with an update.
 */
package com.veltalix.demorestaurant.data.storage.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.veltalix.demorestaurant.data.model.shop.Additive
import com.veltalix.demorestaurant.data.model.shop.CartItem
import com.veltalix.demorestaurant.data.model.shop.CartItemPromoInfo
import com.veltalix.demorestaurant.data.model.shop.Product
import com.veltalix.demorestaurant.data.model.shop.ProductPhoto
import com.veltalix.demorestaurant.data.model.shop.ProductRemainders
import com.veltalix.demorestaurant.data.model.shop.ProductType
import com.veltalix.demorestaurant.data.model.shop.Provider
import com.veltalix.demorestaurant.data.model.shop.Section
import com.veltalix.demorestaurant.data.model.shop.Specialization
import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddress
import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddressPolygon
import com.veltalix.demorestaurant.data.model.shop.filter.ProductProperty
import com.veltalix.demorestaurant.data.model.shop.filter.Property
import com.veltalix.demorestaurant.data.model.shop.filter.PropertyType

/**
 * Holds only abstract declarations, all of them implemented by the code Room generates.
 */
@Dao
abstract class ShopDao {
    /**
     * Empties the provider table in one statement, with no filter.
     */
    @Query("DELETE FROM provider")
    abstract fun deleteProviderList()

    @Query("DELETE FROM section")
    abstract fun deleteSectionList()

    @Query("DELETE FROM product")
    abstract fun deleteProductList()

    /**
     * The two deleteProduct overloads use different columns: this one the text id column, the next
     * one the numeric uid.
     */
    @Query("DELETE FROM product WHERE id=:productId")
    abstract fun deleteProduct(productId: String)

    @Query("DELETE FROM product WHERE uid=:id")
    abstract fun deleteProduct(id: Long)

    @Query("DELETE FROM additives")
    abstract fun deleteProductAdditiveList()

    /**
     * Removes a single additive by uid, whereas deleteProductAdditiveList above empties the table.
     */
    @Query("DELETE FROM additives WHERE uid=:id")
    abstract fun deleteProductAdditive(id: Long)

    /**
     * Product id, section id and uid must all match, so a photo stored under another section is
     * kept.
     */
    @Query("DELETE FROM image WHERE productId=:productId AND sectionId=:sectionId AND uid=:id")
    abstract fun deleteProductImage(productId: String, sectionId: String, id: Long)

    /**
     * Drops every photo of a product within one section and leaves its photos in other sections.
     */
    @Query("DELETE FROM image WHERE productId=:productId AND sectionId=:sectionId")
    abstract fun deleteProductImages(productId: String, sectionId: String)

    @Query("DELETE FROM productProperty")
    abstract fun deleteProductPropertyList()

    @Query("DELETE FROM type")
    abstract fun deleteProductTypeList()

    @Query("DELETE FROM type WHERE uid=:id")
    abstract fun deleteProductType(id: Long)

    /**
     * Clears remainders for every product and every provider address at once.
     */
    @Query("DELETE FROM productRemainders")
    abstract fun deleteProductRemaindersList()

    @Query("DELETE FROM providerAddress")
    abstract fun deleteProviderAddressList()

    /**
     * Matches the uid column against text, as getProviderAddress does.
     */
    @Query("DELETE FROM providerAddress WHERE uid = :addressId")
    abstract fun deleteProviderAddress(addressId: String)

    @Query("DELETE FROM polygon")
    abstract fun deleteProviderAddressPolygonList()

    /**
     * Removes one polygon by uid, whatever address it belongs to.
     */
    @Query("DELETE FROM polygon WHERE uid = :polygonId")
    abstract fun deleteProviderAddressPolygon(polygonId: String)

    @Query("DELETE FROM productRemainders WHERE uid=:id")
    abstract fun deleteProductRemainders(id: Long)

    /**
     * Section deletes come in two forms: by the text id column here, and by the numeric uid in the
     * next one.
     */
    @Query("DELETE FROM section WHERE id = :sectionId")
    abstract fun deleteSection(sectionId: String)

    @Query("DELETE FROM section WHERE uid = :id")
    abstract fun deleteSection(id: Long)

    /**
     * Keyed on the provider's id column, the same column getProvider reads by.
     */
    @Query("DELETE FROM provider WHERE id = :providerId")
    abstract fun deleteProvider(providerId: String)

    @Query("DELETE FROM propertyType")
    abstract fun deleteProductPropertyTypeList()

    @Query("DELETE FROM property")
    abstract fun deletePropertyList()

    /**
     * Clears the cart for every tariff; deleteTariffCartList removes only one tariff's items.
     */
    @Query("DELETE FROM cartItems")
    abstract fun deleteCartList()

    @Query("DELETE FROM cartItems WHERE tariffId = :tariffId")
    abstract fun deleteTariffCartList(tariffId: String)

    /**
     * Returns how many rows were removed, 0 when no cart item has this uid.
     */
    @Query("DELETE FROM cartItems WHERE uid = :itemId")
    abstract fun deleteCartItem(itemId: Long): Int

    /**
     * Removes every cart item whose productPrice is exactly 0.0; an item priced 0.01 stays.
     */
    @Query("DELETE FROM cartItems WHERE productPrice = 0.0")
    abstract fun deletePromoFreeCartItems()

    /**
     * Removes promo info by its own uid; getCartPromoInfo can also find a row by cartId.
     */
    @Query("DELETE FROM cartItemPromoInfo WHERE uid = :id")
    abstract fun deleteCartPromoInfo(id: Long)

    @Query("DELETE FROM cartItemPromoInfo")
    abstract fun deleteCartPromoInfoList()

    /**
     * The sectionId argument is compared with the uid column, not with the section id column.
     */
    @Query("UPDATE section SET checked = :isChecked WHERE uid = :sectionId")
    abstract fun setSectionChecked(sectionId: String, isChecked: Boolean)

    /**
     * Filters on uid and on the sectionId column. The value passed as providerId is compared with
     * sectionId, so a row changes only when that value equals the product's section.
     */
    @Transaction
    @Query("UPDATE product SET count = :count WHERE uid = :productId AND sectionId = :providerId")
    abstract fun setProductCount(productId: String, providerId: String, count: Int)

    @Query("SELECT * FROM provider")
    abstract fun getProviderList(): List<Provider>

    /**
     * Returns null when no provider has this id.
     */
    @Query("SELECT * FROM provider WHERE id = :providerId")
    abstract fun getProvider(providerId: String): Provider?

    @Query("SELECT * FROM section WHERE providerId = :providerId")
    abstract fun getSectionList(providerId: String): List<Section>

    /**
     * Returns all products of a provider across its sections; the two-argument overload narrows
     * them to one section.
     */
    @Query("SELECT * FROM product WHERE providerId = :providerId")
    abstract fun getProductList(providerId: String): List<Product>

    /**
     * Both the section and the provider must match, so a section id reused by another provider
     * adds no rows.
     */
    @Query("SELECT * FROM product WHERE sectionId = :sectionId AND providerId = :providerId")
    abstract fun getProductList(sectionId: String, providerId: String): List<Product>

    /**
     * If several sections share a name, the first row returned is used; null when none has it.
     */
    @Query("SELECT * FROM section WHERE sectionName = :name")
    abstract fun getSectionByName(name: String): Section?

    @Query("SELECT * FROM product WHERE uid = :productId")
    abstract fun getProduct(productId: String): Product?

    @Query("SELECT * FROM section WHERE uid = :sectionId")
    abstract fun getSection(sectionId: String): Section?

    @Query("SELECT * FROM product WHERE uid = :productId and sectionId = :categoryId")
    abstract fun getProduct(productId: String, categoryId: String): Product?

    @Transaction
    @Query("SELECT * FROM image WHERE productId=:productId AND sectionId=:sectionId")
    abstract fun getProductPhotos(productId: String, sectionId: String): List<ProductPhoto>?

    @Transaction
    @Query("SELECT * FROM additives WHERE productId=:productId")
    abstract fun getProductAdditives(productId: String): List<Additive>?

    @Transaction
    @Query("SELECT * FROM additives WHERE productId=:productId AND sectionId=:sectionId")
    abstract fun getProductAdditives(productId: String, sectionId: String): List<Additive>

    /**
     * Narrows a product's additives to those of one product type within one section.
     */
    @Transaction
    @Query("SELECT * FROM additives WHERE productId=:productId AND sectionId=:sectionId AND typeId=:typeId")
    abstract fun getProductAdditives(productId: String, sectionId: String, typeId: String): List<Additive>

    /**
     * Returns null when no additive matches all four values; the overload below drops the type
     * filter.
     */
    @Transaction
    @Query("SELECT * FROM additives WHERE productId=:productId AND sectionId=:sectionId AND uid=:additiveId AND typeId=:typeId ")
    abstract fun getProductAdditive(productId: String, sectionId: String, additiveId: String, typeId: String): Additive?

    @Transaction
    @Query("SELECT * FROM additives WHERE productId=:productId AND sectionId=:sectionId AND uid =:additiveId")
    abstract fun getProductAdditive(productId: String, sectionId: String, additiveId: String): Additive?

    @Transaction
    @Query("SELECT * FROM productProperty WHERE uid =:propertyId AND typeId =:propertyTypeId")
    abstract fun getProductProperty(propertyId: String, propertyTypeId: String): List<ProductProperty>?

    @Transaction
    @Query("SELECT * FROM propertyType WHERE uid =:typeId")
    abstract fun getProductPropertyType(typeId: String): PropertyType?

    @Transaction
    @Query("SELECT * FROM propertyType WHERE uid =:typeId")
    abstract fun getProductPropertyTypeListWithProperty(typeId: String): List<PropertyType>?

    @Transaction
    @Query("SELECT * FROM propertyType")
    abstract fun getProductPropertyTypeList(): List<PropertyType>?

    @Transaction
    @Query("SELECT * FROM productProperty")
    abstract fun getProductPropertyList(): List<ProductProperty>?

    @Transaction
    @Query("SELECT * FROM type WHERE productId=:productId")
    abstract fun getProductTypeList(productId: String): List<ProductType>?

    @Transaction
    @Query("SELECT * FROM type WHERE uid=:typeId")
    abstract fun getProductType(typeId: String): ProductType?

    @Transaction
    @Query("SELECT * FROM type WHERE productId=:productId AND uid=:typeId")
    abstract fun getProductType(productId: String, typeId: String): ProductType?

    @Transaction
    @Query("SELECT * FROM productRemainders WHERE productId=:productId AND providerAddressId=:addressId AND typeId='0'")
    abstract fun getProductRemainders(productId: String, addressId: String): ProductRemainders?

    @Transaction
    @Query("SELECT * FROM productRemainders WHERE productId=:productId AND providerAddressId=:addressId AND typeId=:typeId")
    abstract fun getProductRemainders(productId: String, addressId: String, typeId: String): ProductRemainders?

    @Transaction
    @Query("SELECT * FROM providerAddress WHERE providerId =:providerId")
    abstract fun getProviderAddressList(providerId: String): List<ProviderAddress>?

    @Transaction
    @Query("SELECT * FROM providerAddress WHERE uid =:addressId")
    abstract fun getProviderAddress(addressId: String): ProviderAddress?

    @Query("SELECT * FROM providerAddress WHERE providerId =:providerId AND uid =:addressId")
    abstract fun getProviderAddress(providerId: String, addressId: String): ProviderAddress?

    @Transaction
    @Query("SELECT * FROM providerAddress WHERE uid =:addressId")
    abstract suspend fun getProviderAddressAsync(addressId: String): ProviderAddress?

    @Query("SELECT * FROM polygon WHERE addressId =:addressId")
    abstract fun getProviderAddressPolygonList(addressId: String): List<ProviderAddressPolygon>?

    @Transaction
    @Query("SELECT * FROM polygon WHERE addressId =:addressId")
    abstract fun getProviderAddressPolygon(addressId: String): ProviderAddressPolygon?

    @Query("SELECT * FROM polygon WHERE uid =:polygonId AND addressId =:addressId")
    abstract fun getProviderAddressPolygon(polygonId: String, addressId: String): ProviderAddressPolygon?

    @Query("SELECT * FROM cartItems WHERE productId =:productId AND tariffId =:tariffId")
    abstract fun getCartItem(productId: String, tariffId: String): CartItem?

    @Query("SELECT * FROM cartItems WHERE productId =:productId")
    abstract fun getCartItem(productId: String): List<CartItem>?

    @Query("SELECT * FROM cartItems WHERE productId =:productId AND tariffId =:tariffId AND productTypeId =:typeId")
    abstract fun getCartItem(productId: String, tariffId: String, typeId: String): CartItem?

    @Query("SELECT * FROM cartItemPromoInfo WHERE uid =:promoInfoId")
    abstract fun getCartPromoInfo(promoInfoId: String): CartItemPromoInfo?

    @Query("SELECT * FROM cartItemPromoInfo WHERE cartId =:cartId")
    abstract fun getCartPromoInfo(cartId: Long): CartItemPromoInfo?

    @Query("SELECT * FROM cartItems WHERE tariffId =:tariffId")
    abstract fun getCartByTariff(tariffId: String): List<CartItem>

    /**
     * Uses the same filter as getCartItem(productId, tariffId) but returns every matching row
     * instead of only the first, so repeated entries of a product under one tariff show up here.
     */
    @Query("SELECT * FROM cartItems WHERE productId =:productId AND tariffId =:tariffId")
    abstract fun getCartList(productId: String, tariffId: String): List<CartItem>

    /**
     * Returns the same rows as getCartByTariff.
     */
    @Query("SELECT * FROM cartItems WHERE tariffId =:tariffId")
    abstract fun getCartList(tariffId: String): List<CartItem>

    /**
     * Returns every cart item of every tariff.
     */
    @Query("SELECT * FROM cartItems")
    abstract fun getCartList(): List<CartItem>

    @Query("SELECT * FROM specialization")
    abstract fun getSpecializationList(): List<Specialization>

    /**
     * Compares the sectionName column with the given value; deleteSpecialization below uses the
     * same column.
     */
    @Query("SELECT * FROM specialization WHERE sectionName=:specializationId")
    abstract fun getSpecialization(specializationId: String): Specialization?

    @Query("DELETE FROM specialization")
    abstract fun deleteSpecializationList()

    @Query("DELETE FROM specialization WHERE sectionName=:specializationId")
    abstract fun deleteSpecialization(specializationId: String)

    /**
     * With no argument this returns all properties; the overload with propertyId returns only the
     * rows with that uid.
     */
    @Transaction
    @Query("SELECT * FROM property")
    abstract fun getPropertyList(): List<Property>?

    @Transaction
    @Query("SELECT * FROM property WHERE uid=:propertyId")
    abstract fun getProperty(propertyId: String): Property?

    @Transaction
    @Query("SELECT * FROM property WHERE uid=:propertyId")
    abstract fun getPropertyList(propertyId: String): List<Property>?

    // Cutlery is stored in the cart as an item of a fixed product type
    @Query("SELECT * FROM cartItems WHERE productTypeId='fe7373df-b671-11ea-8ce9-00155df5a4e0'")
    abstract fun findCutlery(): CartItem?

    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract fun updateProductType(productType: ProductType): Int

    /**
     * A photo whose key is already stored is ignored; updateProductPhoto changes an existing one.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insertProductPhoto(productPhoto: ProductPhoto)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract fun updateProductPhoto(productPhoto: ProductPhoto)

    /**
     * Returns the new row id, or -1 when a type with the same key exists and the insert was
     * ignored.
     */
    @Transaction
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insertProductType(productType: ProductType): Long

    /**
     * count is stored as text here; returns the number of rows changed, 0 for an unknown uid.
     */
    @Query("UPDATE productRemainders SET count = :count WHERE uid = :remaindersId")
    abstract fun updateProductRemaindersCount(remaindersId: Long, count: String): Int

    /**
     * Returns the new row id, or -1 if the key exists; after a -1 the stored row still holds its
     * old values until updateProductRemainders writes the new ones.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insertProductRemainders(productRemainders: ProductRemainders): Long

    /**
     * Returns the number of rows changed, matched by primary key, and 0 when the remainders row is
     * not stored.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract fun updateProductRemainders(productRemainders: ProductRemainders): Int

    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract fun updateProductProperty(property: ProductProperty)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract fun updateProductPropertyType(type: PropertyType)

    /**
     * Changes the cart item with the same primary key; an item that is not yet stored is not
     * inserted.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract fun updateCartItem(cartItem: CartItem)
    
    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract fun updateCartPromoInfo(promoInfo: CartItemPromoInfo)

    /**
     * A specialization with an existing key is left unchanged.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insertSpecialization(specialization: Specialization)

    /**
     * A product whose key already exists keeps its stored values; updateProduct writes the new
     * ones.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insertProduct(product: Product)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract fun updateProduct(product: Product)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract fun updateSpecialization(specialization: Specialization)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insertProductAdditive(additive: Additive)

    /**
     * Returns the new cart row id, or -1 when the key already exists.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insertCartItem(cartItem: CartItem): Long

    /**
     * Promo info with an existing key is dropped without error.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insertCartPromoInfo(promoInfo: CartItemPromoInfo)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract fun updateProductAdditive(additive: Additive)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract fun updateSection(section: Section)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insertSection(section: Section)

    /**
     * Returns one id per list element, in order, with -1 for each element ignored as a duplicate.
     * For example, inserting types A and B when A is already stored gives -1 followed by B's new
     * row id.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insertAll(type: List<PropertyType>): List<Long>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insertProductProperty(property: ProductProperty)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insertProductPropertyType(type: PropertyType)

    /**
     * Provider updates match by primary key and add nothing when the key is absent.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract fun updateProvider(provider: Provider)

    /**
     * Changes only a provider address that is already stored.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract fun updateProviderAddress(providerAddress: ProviderAddress)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insertProviderAddress(providerAddress: ProviderAddress)

    /**
     * The parameter named providerAddress holds a polygon, which is matched by the polygon's
     * primary key.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract fun updateProviderAddressPolygon(providerAddress: ProviderAddressPolygon)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insertProviderAddressPolygon(providerAddress: ProviderAddressPolygon)

    /**
     * A provider with an existing key is kept as stored.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insertProvider(provider: Provider)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insertProperty(property: Property)

    /**
     * Writes a property by its primary key; a property that is not yet stored needs
     * insertProperty.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract fun updateProperty(property: Property)
}
