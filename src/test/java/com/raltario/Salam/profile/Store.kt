/*
 * Fills the Billing client's test lists with listings and purchases, and writes the validation
 * server's answers into the database. This lets a test control both what the store reports and how
 * each order is judged.
 */
package com.raltario.Salam.profile

import android.util.Base64
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.raltario.Salam.TestData.db

/** The test's own store data, put in through the Billing stand-in's test hooks, and the validation server's answer. */
object Store {
    /**
     * The monthly product id, used both for its listing and for every purchase putPurchase makes.
     */
    const val MONTHLY = "salam.premium.monthly"

    /** The store's listings of the three subscriptions (prices in GBP). */
    fun putListings() {
        for ((sku, period, micros) in listOf(Triple(MONTHLY, "P1M", 9_990_000L),
                Triple("salam.premium.biannually", "P6M", 29_990_000L), Triple("salam.premium.annually", "P1Y", 59_990_000L)))
            // Integer division turns micros into pence before the split into pounds: 9_990_000 /
            // 10_000 = 999, and 999 / 100.0 gives £9.99.
            BillingClient.testSkuDetails += SkuDetails("""{"productId":"$sku","type":"subs","price":"£${micros / 10_000 / 100.0}",
                "price_amount_micros":$micros,"price_currency_code":"GBP","subscriptionPeriod":"$period"}""")
    }

    /** A monthly subscription the store reports as bought on this device. */
    fun putPurchase(orderId: String): Purchase =
        Purchase("""{"orderId":"$orderId","productId":"$MONTHLY","purchaseToken":"token-$orderId"}""", "sig")
            .also { BillingClient.testPurchases += it }

    /** The validation server's answer for the order: a receipt valid until expiry (ms), or an error. */
    fun answer(orderId: String, expiry: Long?) {
        // The order id becomes a database key in URL-safe Base64 with no padding or line breaks.
        // Ids such as "GPA.1" contain a dot, which a Realtime Database key cannot hold.
        val id = Base64.encodeToString(orderId.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        val receipt = if (expiry == null) mapOf("error" to "invalid") else mapOf("expiryTimeMillis" to expiry.toString())
        db("purchase_validation/response/$id").setValue(mapOf("receipt" to receipt))
    }
}
