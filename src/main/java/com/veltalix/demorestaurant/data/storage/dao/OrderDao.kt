/*
 * Declares the Room queries for orders and the rows tied to them: passengers, order time intervals
 * and delivery addresses. Most setters find an order by its numeric uid column, while
 * setOrderStatus and getOrderById use the text orderId column. Passengers are linked by orderUUID
 * and addresses by orderId. Orders whose status is 'new' are read as the active order, and all
 * other statuses as the temp order. Inserts ignore key conflicts and return -1 when they do, and
 * upsertOrder turns that into a fallback update.
 */
package com.veltalix.demorestaurant.data.storage.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import androidx.room.Update
import androidx.sqlite.db.SupportSQLiteQuery
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Passenger
import com.veltalix.demorestaurant.data.model.shop.OrderTimeInterval

/**
 * Being an abstract class lets Room generate the annotated queries while upsertOrder keeps its own
 * body that calls them.
 */
@Dao
abstract class OrderDao {

    @Transaction
    @Query("SELECT * FROM orders WHERE uid=:id")
    abstract fun getOrder(id: Long): Order?

    @Transaction
    @Query("SELECT * FROM passengers WHERE uid=:id")
    abstract fun getPassenger(id: Long): Passenger?

    @Transaction
    @Query("SELECT * FROM passengers WHERE orderUUID=:orderId")
    abstract fun getPassenger(orderId: String): Passenger?

    @Delete
    abstract fun deletePassenger(passenger: Passenger)

    /**
     * With IGNORE, inserting a passenger whose key already exists leaves the stored row untouched
     * and raises no error; changes to an existing passenger go through updatePassenger.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insertPassenger(passenger: Passenger)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract fun updatePassenger(passenger: Passenger)

    /**
     * Returns the new row id, or -1 when the key already exists and the insert was ignored.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insertOrder(order: Order): Long

    /**
     * Suspend version of insertOrder for coroutine callers; Room runs it off the calling thread
     * and returns the same row id or -1.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insertOrderAsync(order: Order): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract fun updateOrder(order: Order)

    /**
     * Returns the number of rows changed, so 0 means no stored order had the entity's key.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun updateOrderAsync(order: Order): Int

    /**
     * Room deletes by the entity's primary key only; other field values are not compared.
     */
    @Delete
    abstract fun deleteOrder(order: Order)

    /**
     * Removes only orders whose status is exactly 'unknown'; all other statuses, including NULL,
     * remain.
     */
    @Query("DELETE FROM orders WHERE orderStatus = 'unknown'")
    abstract fun clearObsoleteOrders()

    /**
     * An interval whose key already exists keeps its stored values, and the new one is dropped
     * without error.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insertOrderTimeInterval(timeInterval: OrderTimeInterval)

    /**
     * Both getOrderTimeInterval overloads filter the same orderId column, one bound as a number
     * and one as text; each returns null when nothing matches and the first row when several do.
     */
    @Query("SELECT * FROM orderTimeInterval WHERE orderId=:id")
    abstract fun getOrderTimeInterval(id: Long): OrderTimeInterval?

    @Query("SELECT * FROM orderTimeInterval WHERE orderId=:intervalId")
    abstract fun getOrderTimeInterval(intervalId: String): OrderTimeInterval?

    @Transaction
    @Query("DELETE FROM orderTimeInterval WHERE orderId=:orderId")
    abstract fun deleteOrderTimeInterval(orderId: Long)

    /**
     * Deletes one interval by its primary key, whereas the overload above removes every interval
     * of an order id.
     */
    @Delete
    abstract fun deleteOrderTimeInterval(timeInterval: OrderTimeInterval)

    /**
     * Removes every passenger whose orderUUID equals the given text, unlike
     * deletePassenger(passenger), which removes one row by key.
     */
    @Transaction
    @Query("DELETE FROM passengers WHERE orderUUID=:orderId")
    abstract fun deletePassenger(orderId: String)

    /**
     * Returns the first order with status 'new' when several exist; getActiveOrderList returns all
     * of them.
     */
    @Transaction
    @Query("SELECT * FROM orders WHERE orderStatus == 'new'")
    abstract fun getActiveOrder(): Order?

    @Transaction
    @Query("SELECT * FROM orders WHERE orderStatus == 'new'")
    abstract fun getActiveOrderList(): List<Order>?

    @Transaction
    @Query("SELECT * FROM orders WHERE orderStatus == 'new'")
    abstract suspend fun getActiveOrderAsync(): Order?

    @Transaction
    @Query("UPDATE orders SET time=:time WHERE uid=:orderId")
    abstract fun setOrderTime(orderId: Long, time: String): Int

    /**
     * No row count is returned here, so a uid with no matching order goes unnoticed by the caller.
     */
    @Transaction
    @Query("UPDATE orders SET orderId=:orderId WHERE uid=:id")
    abstract fun setOrderId(id: Long, orderId: String)

    @Transaction
    @Query("UPDATE orders SET orderNumber=:orderNumber WHERE uid=:id")
    abstract fun setOrderNumber(id: Long, orderNumber: String)

    /**
     * Writes the orderTUID column; the Int result counts changed rows and is 0 when the uid is
     * unknown.
     */
    @Transaction
    @Query("UPDATE orders SET orderTUID=:uuid WHERE uid=:orderId")
    abstract fun setOrderUUID(orderId: Long, uuid: String): Int

    /**
     * Passing null for intervalId stores NULL, which clears the order's link to a time interval.
     */
    @Transaction
    @Query("UPDATE orders SET timeIntervalId=:intervalId WHERE uid=:orderId")
    abstract fun setOrderTimeInterval(orderId: Long, intervalId: String?): Int

    /**
     * Unlike the other setters, this one finds the order by its text orderId, not by uid; the
     * result counts rows changed.
     */
    @Transaction
    @Query("UPDATE orders SET orderStatus=:status WHERE orderId=:orderId")
    abstract fun setOrderStatus(orderId: String, status: String): Int

    @Transaction
    @Query("UPDATE orders SET bonusPaymentType=:bonus WHERE uid=:id")
    abstract fun setOrderBonus(id: Long, bonus: String)

    @Transaction
    @Query("UPDATE orders SET promotionCode=:promo WHERE uid=:id")
    abstract fun setOrderPromo(id: Long, promo: String)

    /**
     * The tariffName argument is written into the tariffNumber column; all three tariff columns
     * change in one UPDATE.
     */
    @Transaction
    @Query("UPDATE orders SET tariffId=:tariffId, tariffNumber=:tariffName, tariffType=:tariffType WHERE uid=:orderId")
    abstract suspend fun updateOrderTariffData(orderId: Long, tariffId: String, tariffName: String, tariffType: String)

    /**
     * Changes only tariffId and leaves tariffNumber and tariffType as they were; returns the
     * number of rows changed.
     */
    @Transaction
    @Query("UPDATE orders SET tariffId=:tariffId WHERE uid=:orderId")
    abstract suspend fun setOrderTariff(orderId: Long, tariffId: String): Int

    /**
     * Stores the delivery type in the orderType column.
     */
    @Transaction
    @Query("UPDATE orders SET orderType=:deliveryType WHERE uid=:id")
    abstract fun setOrderDeliveryType(id: Long, deliveryType: String)

    @Transaction
    @Query("UPDATE orders SET costShipping=:cost WHERE uid=:id")
    abstract fun setOrderDeliveryCost(id: Long, cost: Double)

    @Transaction
    @Query("UPDATE orders SET comment=:comment WHERE uid=:id")
    abstract fun setOrderComment(id: Long, comment: String)

    /**
     * Sets providerAddressId on every address row of the order, not on just one; passing null
     * clears it on all of them.
     */
    @Transaction
    @Query("UPDATE addresses SET providerAddressId=:addressId WHERE orderId=:id")
    abstract fun setOrderProviderAddress(id: Long, addressId: String?)

    /**
     * Skips rows with an empty provider address id; when more than one remains, the first row
     * returned is used. With no such row it returns null.
     */
    @Transaction
    @Query("SELECT providerAddressId FROM addresses WHERE orderId=:orderId AND providerAddressId != ''")
    abstract fun getSelectedProviderAddressId(orderId: Long): String?

    @Transaction
    @Query("DELETE FROM addresses WHERE orderId=:orderId")
    abstract fun deleteAddressList(orderId: Long)

    /**
     * Looks an address up by its own uid, not by order, and returns null when it is absent.
     */
    @Transaction
    @Query("SELECT * FROM addresses WHERE uid=:addressId")
    abstract fun getAddress(addressId: Long): Address?

    @Transaction
    @Query("SELECT * FROM addresses WHERE orderId=:orderId ORDER BY sectionNumber")
    abstract suspend fun getAddressesAsync(orderId: Long): List<Address>

    /**
     * Rows come back in sectionNumber order, the same ordering the first-address and last-address
     * queries rely on.
     */
    @Transaction
    @Query("SELECT * FROM addresses WHERE orderId=:orderId ORDER BY sectionNumber")
    abstract fun getAddresses(orderId: Long): List<Address>

    /**
     * Picks the address with the smallest sectionNumber, and getLastAddress picks the largest:
     * with sections 1, 2 and 3 they return sections 1 and 3.
     */
    @Transaction
    @Query("SELECT * FROM addresses WHERE orderId=:orderId ORDER BY sectionNumber LIMIT 1")
    abstract fun getFirstAddress(orderId: Long): Address?

    @Transaction
    @Query("SELECT * FROM addresses WHERE orderId=:orderId ORDER BY sectionNumber LIMIT 1")
    abstract suspend fun getFirstAddressAsync(orderId: Long): Address?

    @Transaction
    @Query("SELECT * FROM addresses WHERE orderId=:orderId ORDER BY sectionNumber DESC LIMIT 1")
    abstract fun getLastAddress(orderId: Long): Address?

    @Transaction
    @RawQuery
    abstract fun updateAddressField(query: SupportSQLiteQuery): Int

    /**
     * Returns the new address row id, or -1 if the key already exists.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insertAddress(address: Address): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract fun updateAddress(address: Address)

    @Delete
    abstract fun deleteAddress(address: Address)

    /**
     * With no order id, this clears the addresses of all orders, unlike the overload that takes
     * orderId.
     */
    @Transaction
    @Query("DELETE FROM addresses")
    abstract fun deleteAddressList()

    /**
     * Returns the first order whose status is anything but 'new'. A NULL status matches neither
     * this query nor the active-order queries, because SQL comparisons with NULL are never true.
     */
    @Transaction
    @Query("SELECT * FROM orders WHERE orderStatus != 'new'")
    abstract fun getTempOrder(): Order?

    @Transaction
    @Query("SELECT * FROM orders WHERE orderStatus != 'new'")
    abstract suspend fun getTempOrderAsync(): Order?

    @Transaction
    @Query("SELECT * FROM orders WHERE orderStatus != 'new'")
    abstract fun getTempOrderList(): List<Order>

    /**
     * Matches the text orderId column, not the numeric uid that getOrder uses.
     */
    @Transaction
    @Query("SELECT * FROM orders WHERE orderId=:orderId")
    abstract fun getOrderById(orderId: String): Order?

    // Inserts the order, or updates it when a row with the same key already exists
    open fun upsertOrder(order: Order) {
        // insertOrder reports an ignored insert as -1L; any other value is the new row id, and
        // then no update is needed.
        if (insertOrder(order) == -1L)
            updateOrder(order)
    }
}
