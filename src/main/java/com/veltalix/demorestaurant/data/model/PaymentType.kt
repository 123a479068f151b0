/*
 * Room entity for payment options, with paymentId and paymentType unique as a pair and paymentType
 * compared without regard to case. The secondary constructors set paymentType and derive the sort
 * rank from it, while equality and hashing rest on id alone.
 */
package com.veltalix.demorestaurant.data.model

import com.veltalix.demorestaurant.data.model.base.IHasId
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "paymentTypes", indices = [Index(value = ["paymentId", "paymentType"], unique = true)])
data class PaymentType(
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0L
) : IHasId {

  var paymentId: String = ""
  @ColumnInfo(collate = ColumnInfo.NOCASE)
  var paymentType: String = ""
  var balance = ""
  var description = ""
  /**
   * Starts at sortValue(""), which is 0 from the else branch, until a constructor that takes a
   * type replaces it.
   */
  var sort: Int = sortValue("")

  override fun getUniqueId(): String =
    id.toString() + paymentId + balance

  constructor(
      paymentType: String
  ) : this() {
    this.paymentType = paymentType
    this.sort = sortValue(paymentType)
  }

  @JvmOverloads
  constructor(
      paymentId: String,
      paymentType: String,
      balance: String = "",
      description: String = ""
  ) : this(paymentType) {
    this.paymentId = paymentId
    this.paymentType = paymentType
    this.balance = balance
    this.description = description
  }

  //TODO: поменять значение если будет надо
  private fun sortValue(paymentType: String): Int {
    // Matching is exact and case-sensitive, so "CARD" gives 2 but "card" falls to 0; BONUS and
    // NO_CASH share rank 3.
    return when (paymentType) {
      "CASH" -> 1
      "CARD" -> 2
      "BONUS" -> 3
      "NO_CASH" -> 3
      "CORP_BALANCE" -> 4
      "PERSONAL_ACCOUNT" -> 5
      "CARD_TERMINAL",
      "CARD_TERMINAL_ON_RECEIVE" -> 6
      "TEMP_ADD_CARD", "TEMP_CARD_BINDING_ON_CREATION" -> 99
      else -> 0
    }
  }

  override fun toString(): String {
    return "PaymentType(id=$id, paymentId='$paymentId', paymentType='$paymentType', balance='$balance', description='$description')"
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is PaymentType) return false
    // Only id counts, so two unsaved rows that both keep id 0 compare equal.
    return id == other.id
  }

  override fun hashCode(): Int {
    return id.hashCode()
  }
}
