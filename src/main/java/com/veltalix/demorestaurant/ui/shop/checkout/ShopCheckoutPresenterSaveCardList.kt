/*
 * Replaces the stored payment cards with the given card numbers, makes the first card the
 * profile's payment method and refreshes the payment list.
 */
package com.veltalix.demorestaurant.ui.shop.checkout

import com.veltalix.demorestaurant.data.model.PaymentType

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ShopCheckoutPresenter.saveCardList(cardList: List<Any>) {
    // The old cards are deleted first, so the given list becomes the full set of stored cards.
    profileRepository.deletePaymentCardList()
    // Every element must be a card number string
    @Suppress("UNCHECKED_CAST")
    val cards = (if (cardList.all { it is String }) cardList as List<String> else null)!!
    if (cards.isEmpty()) {
        // With no cards, the placeholder payment is set only when no payment types remain stored.
        if (profileRepository.getPaymentList().isEmpty()) {
            updatePayment(PaymentType("INDEFINED"))
        } else {
            refreshPaymentList()
        }
    } else {
        cards.forEach { card ->
            profileRepository.insertPaymentType(PaymentType(card, "CARD"))
        }

        val profile = profile

        profile.paymentType = "CARD"
        // The first card in the list becomes the default, and the company is cleared.
        profile.pan = cards[0]
        profile.company = ""
        profileRepository.setProfilePayment(
                profileId = profile.id,
                paymentType = profile.paymentType,
                pan = profile.pan,
                company = profile.company
        )
        withContext(Dispatchers.Main) {
            refreshPaymentList()
        }
    }
}
