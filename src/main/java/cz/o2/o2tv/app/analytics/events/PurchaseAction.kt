/*
 * Defines purchase analytics events. The base stores the price in the bundle under the key price,
 * and each concrete class fixes only the event name.
 */
package cz.o2.o2tv.app.analytics.events

import androidx.core.os.bundleOf
import cz.o2.o2tv.app.analytics.model.StreamAnalyticsEvent

/**
 * A movie purchase started (or retried) with one of the payment methods, with its price.
 */
open class PurchaseAction(name: String, price: Long) : StreamAnalyticsEvent(name, bundleOf("price" to price)) {
    /**
     * Sms, Bank and Card hold no state and only group the events by payment method; for example,
     * PurchaseAction.Card.CardPurchaseRetryAction(price) is sent as purchase_card_retry.
     */
    class Sms {
        class SmsPurchaseAction(price: Long) : PurchaseAction("purchase_sms", price)
        class SmsPurchaseRetryAction(price: Long) : PurchaseAction("purchase_sms_retry", price)
    }

    class Bank {
        class BankPurchaseAction(price: Long) : PurchaseAction("purchase_bank", price)
        class BankPurchaseRetryAction(price: Long) : PurchaseAction("purchase_bank_retry", price)
    }

    class Card {
        class CardPurchaseAction(price: Long) : PurchaseAction("purchase_card", price)
        class CardPurchaseRetryAction(price: Long) : PurchaseAction("purchase_card_retry", price)
    }
}
