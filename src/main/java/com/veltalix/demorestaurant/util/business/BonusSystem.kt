/*
 * Works out how much of a client's bonus balance may pay for an order and what the order then
 * costs. It follows the method "FULL" or "PARTIAL" and a cap (`maxPayment`) that is either a
 * percent of cost ("PERCENT") or a fixed amount ("BONUS"). The balance comes from the profile's
 * text with everything but digits, '-' and '.' removed. `getBonus` reports the amount spent as
 * total cost minus `getCostWithBonus`. `getAvailableBonusCount` reaches its figure through its own
 * branches and truncates it to Int.
 */
package com.veltalix.demorestaurant.util.business

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.tariff.BonusData
import com.veltalix.demorestaurant.util.RoundUtils

import timber.log.Timber

object BonusSystem {

    fun getAvailableBonusCount(
        profile: Profile,
        totalCost: Double,
        bonusData: BonusData
    ): Int {
        // The balance stripped to its number, parsed only where a branch reads it.
        val bonusValue by lazy { profile.bonusValue.replace(Regex("[^\\d-.]"), "").toDouble() }
        // Any other payment method or cap type leaves this at 0.
        var availableBonus = 0.0
        // FULL spends the smaller of balance and cost: balance 300 and cost 250 give 250.
        if (bonusData.paymentMethod == "FULL") {
            if (bonusValue > totalCost) {
                availableBonus =
                    totalCost
            } else {
                availableBonus = bonusValue
            }
        } else if (bonusData.paymentMethod == "PARTIAL") {
            if (bonusData.maxPaymentType == "PERCENT") {
                // Cost 1000 with a 20 percent cap gives 200, then it is limited to the balance.
                availableBonus =
                    totalCost / 100.0 * (bonusData.maxPayment?.toDouble() ?: 0.0)
                if (availableBonus > bonusValue) {
                    availableBonus = bonusValue
                }
            } else if (bonusData.maxPaymentType == "BONUS") {
                // Cost 500, cap 200: balance 150 gives 150, balance 300 gives 200, balance 600
                // gives 200.
                if (totalCost <= (bonusData.maxPayment?.toDouble() ?: 0.0)) {
                    // списать бонусов меньше стоимости заказа и меньше доступных бонусов
                    if (totalCost <= bonusValue) {
                        availableBonus = totalCost
                    } else {
                        // списать бонусов меньше стоимости заказа и больше доступных бонусов
                        availableBonus = bonusValue
                    }
                } else if (totalCost > bonusValue && bonusValue > (bonusData.maxPayment?.toDouble() ?: 0.0)) {
                    // списать бонусов больше стоимости заказа и больше максимального количекства бонусов, которое можно разом списать, но меньше доступных бонусов
                    availableBonus = bonusData.maxPayment?.toDouble() ?: 0.0
                } else if (totalCost > bonusValue) {
                    // списать бонусов больше стоимости заказа и больше доступных бонусов, но меньше максимального количества бонусов, которое можно разом списать
                    availableBonus = bonusValue
                } else {
                    availableBonus = bonusData.maxPayment?.toDouble() ?: 0.0
                }
            }
        }

        // The conversion truncates, so 199.9 becomes 199.
        return availableBonus.toInt()
    }

    /**
     * Example: total 1000 with a cost after bonus of 850 gives "150.00".
     */
    fun getBonus(profile: Profile, totalCost: Double, bonusData: BonusData): String {
        return RoundUtils.formatPrice(
            totalCost - getCostWithBonus(profile, totalCost, bonusData)
        )
    }

    fun getCostWithBonus(profile: Profile, totalCost: Double, bonusData: BonusData): Double {
        // A missing cap counts as 0, which under "BONUS" makes the fixed-cap branch spend nothing.
        return getCostWithBonus(
            totalCost,
            bonusData.maxPayment?.toDouble() ?: 0.0,
            profile.bonusValue.replace(Regex("[^\\d-.]"), "").toDouble(),
            bonusData.maxPaymentType,
            bonusData.paymentMethod
        )
    }

    fun getCostWithBonus(
        cost: Double,
        maxPayment: Double,
        clientBonusBalance: Double,
        maxPaymentType: String?,
        paymentMethod: String
    ): Double {
        var cost = cost
        // FULL takes nothing unless the balance covers the whole cost; otherwise the cost is
        // unchanged.
        if (paymentMethod == "FULL") {
            // если списываем все за 1 раз
            if (cost <= clientBonusBalance) {
                // и стоимость поездки меньше (или равна) баланса клиента, то
                cost = 0.0
            }
        } else {
            // Any method other than FULL lands here; an unknown cap type leaves the cost
            // unchanged.
            if (maxPaymentType == "PERCENT") {
                // Cost 1000, cap 20 percent gives 200; with balance 150 the result is 850.
                val percentMaxPayment = cost / 100.0 * maxPayment
                cost = if (percentMaxPayment > clientBonusBalance) {
                    cost - clientBonusBalance
                } else {
                    cost - percentMaxPayment
                }
            } else if (maxPaymentType == "BONUS") {
                // Cost 150 under cap 200 with balance 100 leaves 50.
                if (cost < maxPayment) {
                    if (cost < clientBonusBalance) {
                        cost = 0.0
                    } else {
                        cost -= clientBonusBalance
                    }
                } else {
                    // Cost 500, cap 200: balance 150 leaves 350, balance 300 leaves 300.
                    cost = if (cost > clientBonusBalance && clientBonusBalance <= maxPayment) {
                        cost - clientBonusBalance
                    } else {
                        cost - maxPayment
                    }
                }
            }
        }
        Timber.d("updateCost: %s", cost)
        return cost
    }

    /**
     * A percent discount: cost 200 at 15 gives 170; 100 or more makes it free.
     */
    fun getPromoCost(cost: Double, maxPayment: Double): Double {
        if (maxPayment >= 100.0) {
            return 0.0
        }
        return (cost - cost / 100.0 * maxPayment)
    }

}
