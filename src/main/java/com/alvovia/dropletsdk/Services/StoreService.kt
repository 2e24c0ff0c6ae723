/*
 * Wraps a Play Billing client to buy and look up subscriptions, then checks each purchase through
 * request and response paths in Firebase Realtime Database before counting it as active. Every
 * billing call goes through executeStoreServiceRequest, which connects first if needed. Purchases
 * reach onPurchasesUpdated, then handlePurchase and validatePurchase. validatePurchase reads a
 * stored response keyed by the encoded order ID; if it is missing, an error or expired,
 * purchaseNeedsRevalidating pushes a new request and watches for the answer. Validated purchases
 * join an in-memory list and trigger a local broadcast, and the expiry date is persisted on every
 * assignment. setProductIDs must run before SKU queries.
 */
package com.alvovia.dropletsdk.Services

import android.app.Activity
import android.content.Intent
import android.preference.PreferenceManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import android.util.Base64
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.alvovia.dropletsdk.DropletBaseApp
import com.alvovia.dropletsdk.DropletConstants
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import java.util.Date

object StoreService : PurchasesUpdatedListener, SkuDetailsResponseListener
{
    // region Public Functions
    var listener: StoreServiceListener? = null

    // Runs the request at once when connected; otherwise the request runs only after setup reports
    // code 0, so on a failed setup it is dropped without any callback. Two calls made while
    // disconnected each start their own connection.
    fun executeStoreServiceRequest(request: () -> Unit)
    {
        if (mBillingServiceConnected)
        {
            request()
        } else
        {
            startServiceConnection(request)
        }
    }

    fun initiatePurchaseFlow(activity: Activity?, sku: String, currentSku: String?)
    {
        // The builder is created inside the request, so nothing touches the billing client until a
        // connection exists.
        executeStoreServiceRequest {
            val flowParamsBuilder = BillingFlowParams
                    .newBuilder()
            flowParamsBuilder.setSku(sku)
                          .setType("subs")

            // A non-null currentSku makes the flow replace that subscription instead of adding a
            // second one.
            if (currentSku != null)
            {
                flowParamsBuilder.setOldSku(currentSku)
            }
            mBillingClient.launchBillingFlow(activity, flowParamsBuilder.build())
        }
    }

    // The list holds only purchases that passed validation. On an empty list the lambda never
    // runs, so an unset SKU only throws once entries exist.
    fun isAnnuallySubscribed(): Boolean
    {
        return purchases.any { it.sku == annuallySku }
    }

    fun isBiannuallySubscribed(): Boolean
    {
        return purchases.any { it.sku == biannuallySku }
    }

    fun isMonthlySubscribed(): Boolean
    {
        return purchases.any { it.sku == monthlySku }
    }

    // Answers from the persisted expiry date, not from the purchase list; the initial Date(0)
    // always reads as not subscribed.
    fun isSubscribed(): Boolean
    {
        Log.d("DropletDebug", "Subs Expiration Time: ${subscriptionExpiration.time}")
        return subscriptionExpiration.after(Date())
    }

    override fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?)
    {
        Log.d("DropeltDebug", "Purchases updated!")
        // Code 0 is the billing OK code; any other code or a null list is ignored without telling
        // the listener.
        if (responseCode == 0 && purchases != null)
        {
            purchases.forEach { purchase ->
                handlePurchase(purchase)
            }
        }
    }

    // Stores the list whatever the response code, so productDetailsList may become null after a
    // failed query.
    override fun onSkuDetailsResponse(responseCode: Int, skuDetailsList: MutableList<SkuDetails>?)
    {
        productDetailsList = skuDetailsList
        listener?.productDetailsUpdated()
    }

    fun queryProductSKUDetails()
    {
        executeStoreServiceRequest {
            // Reads all three lateinit SKUs, so this throws if setProductIDs has not been called.
            val skuList = listOf(monthlySku, biannuallySku, annuallySku)
            val params = SkuDetailsParams.newBuilder()
            params.setSkusList(skuList)
                  .setType("subs")
            mBillingClient.querySkuDetailsAsync(params.build(), this)
        }
    }

    fun queryPurchases()
    {
        executeStoreServiceRequest {
            // A synchronous query; on success each owned subscription goes through the same
            // validation path as a fresh purchase.
            val purchasesResult = mBillingClient.queryPurchases("subs")
            if (purchasesResult.responseCode == 0)
            {
                onPurchasesUpdated(0, purchasesResult.purchasesList)
            } else
            {
                Log.e("DropletDebug", "Got an error response trying to query subscription purchases")
            }
        }
    }

    fun validatePurchase(purchase: Purchase)
    {
        Log.d("DropletDebug", "Validating purchase")
        // Without a signed-in user nothing happens and no listener callback follows, even though
        // handlePurchase has already reported validatingPurchase.
        AuthService.currentUser ?: return

        Log.d("DropletDebug", "Have user, Validating purchase")

        // URL-safe Base64 with no padding or line breaks yields only letters, digits, '-' and '_',
        // so the order ID fits in one database path segment.
        val encodedID = Base64.encodeToString(purchase.orderId.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        Log.d("DropletDebug", "Encoded Order ID: $encodedID")
        val purchaseValidationResultRef = FirebaseDatabase.getInstance().getReference("purchase_validation/response/$encodedID")

        val onPurchaseValidationResponseListener = object: ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot)
            {
                // A response may already be stored from an earlier validation of the same order.
                if (snapshot.exists())
                {
                    Log.d("DropletDebug", "Validation response already exists")
                    val responseMap = snapshot.getValue(false) as? Map<String, Any?>
                    responseMap?.let {
                        Log.d("DropletDebug", "Have response object as map")
                        val receiptString = responseMap["receipt"] as? Map<String, Any?>
                        receiptString?.let {
                            Log.d("DropletDebug", "Have receipt object as map")
                            // After removing an error response, control falls out of the nested
                            // lets to the revalidation code below.
                            if (receiptString.containsKey("error"))
                            {
                                Log.d("DropletDebug", "Response is an error!")
                                snapshot.ref.removeValue()
                            } else
                            {
                                val expiry = receiptString["expiryTimeMillis"] as? String

                                expiry?.let {
                                    // Throws NumberFormatException if the stored string is not a
                                    // whole number.
                                    val expiryLong = expiry.toLong()
                                    Log.d("DropletDebug", "Have expiry time as long!")
                                    // Assigned even when already past; the reset below then
                                    // overwrites it with Date(0).
                                    subscriptionExpiration = Date(expiryLong)
                                    if (subscriptionExpiration.after(Date()))
                                    {
                                        Log.d("DropletDebug", "Expiry is after current time")
                                        onPurchaseValidated(purchase)
                                        // Returns from onDataChange, skipping revalidation.
                                        return
                                    }
                                }
                            }
                        }
                    }
                }

                // Reached when the response is missing, unparsable, an error, lacks a string
                // expiry or has expired.
                Log.d("DropletDebug", "Validation response does not exist or expired, revalidating")
                // Receipt validation is either expired or non existent, we need to update it
                subscriptionExpiration = Date(0)

                // The removal error is ignored; revalidation starts either way.
                val onResultCompleteListener = DatabaseReference.CompletionListener { error, _ ->
                    purchaseNeedsRevalidating(purchaseValidationResultRef, purchase)
                }

                // Clearing the old response first means the value listener added in
                // purchaseNeedsRevalidating does not fire on stale data.
                purchaseValidationResultRef.removeValue(onResultCompleteListener)
            }

            override fun onCancelled(error: DatabaseError)
            {
                Log.d("DropletDebug", "Cancelled purchase validation response listener")
            }
        }
        purchaseValidationResultRef.addListenerForSingleValueEvent(onPurchaseValidationResponseListener)
    }
    // endregion

    // region Private Functions
    lateinit var mBillingClient: BillingClient
    var mBillingServiceConnected = false
    var productDetailsList: List<SkuDetails>? = null
    // Added to without duplicate checks; the is...Subscribed checks need only one match.
    private val purchases = ArrayList<Purchase>()

    // The setter saves every assignment to shared preferences before storing it, so init's
    // assignment writes the loaded value back.
    var subscriptionExpiration: Date = Date(0)
        set(value) {
            val preAuthPrefs = PreferenceManager.getDefaultSharedPreferences(DropletBaseApp.getAppContext())
            val editor = preAuthPrefs.edit()
            editor.putLong("tmp_subs_date", value.time)
            editor.apply()
            field = value
        }

    init
    {
        ConnectionService.connected
        val builder = BillingClient.newBuilder(DropletBaseApp.getAppContext())
        // Purchase results from launched flows come back to onPurchasesUpdated.
        builder.setListener(this)
        mBillingClient = builder.build()

        // Get subscription expiry date from shared prefs
        val preAuthPrefs = PreferenceManager.getDefaultSharedPreferences(DropletBaseApp.getAppContext())
        // Defaults to 0 when nothing is saved, so a first run counts as not subscribed.
        val expiry = preAuthPrefs.getLong("tmp_subs_date", 0)
        subscriptionExpiration = Date(expiry)
    }

    private fun handlePurchase(purchase: Purchase)
    {
        Log.d("DropletDebug", "Handling purchase")
        // The listener hears validatingPurchase before the user check in validatePurchase.
        listener?.validatingPurchase()
        validatePurchase(purchase)
    }

    // responseRef is the response path for this order, already cleared by validatePurchase.
    fun purchaseNeedsRevalidating(responseRef: DatabaseReference, purchase: Purchase)
    {
        Log.d("DropletDebug", "Revalidating purchase")
        val currentUser = AuthService.currentUser ?: return
        val orderID = purchase.orderId
        val encodedOrderID = Base64.encodeToString(orderID.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)

        // The request carries enough for a reply: package, SKU, purchase token, the encoded order
        // ID naming the response key, and the user ID.
        val prefs = mapOf(
                "packageName" to DropletBaseApp.getAppContext().packageName,
                "sku" to purchase.sku,
                "token" to purchase.purchaseToken,
                "encodedOrderID" to encodedOrderID,
                "userID" to currentUser.uid
                         )
        Log.d("DropletDebug", "Have user, revalidating. Encoded Order ID: $encodedOrderID")

        // push() creates a new unique child, so repeated requests never overwrite each other.
        FirebaseDatabase.getInstance().getReference("purchase_validation/request").push().setValue(prefs)

        // A persistent listener: the first callback usually sees no data and does nothing, and it
        // keeps waiting for the response to be written.
        val onResultListener = object: ValueEventListener {
            override fun onDataChange(resultSnapshot: DataSnapshot)
            {
                if (resultSnapshot.exists())
                {
                    Log.d("DropletDebug", "Got validation response")
                    val validation = resultSnapshot.getValue(false) as? Map<String, Any?>

                    validation?.let {
                        Log.d("DropletDebug", "Have validation object as map")
                        val receipt = it["receipt"] as? Map<String, Any?>

                        receipt?.let {
                            Log.d("DropletDebug", "Have validation receipt as map")
                            // An error response is removed, then the code falls through to the
                            // failure handling below.
                            if (it.containsKey("error"))
                            {
                                Log.d("DropletDebug", "Validation produced an error!")
                                resultSnapshot.ref.removeValue()
                            } else
                            {
                                val expiry = receipt["expiryTimeMillis"] as? String

                                expiry?.let {
                                    val expiryLong = it.toLong()
                                    Log.d("DropletDebug", "Have validation expiry time in millis")
                                    subscriptionExpiration = Date(expiryLong)
                                    if (subscriptionExpiration.after(Date()))
                                    {
                                        onPurchaseValidated(purchase)
                                        // Skips the failure notification and reset below.
                                        return
                                    }
                                }
                            }
                        }
                    }

                    // Reached for any response that is an error, unparsable, lacks an expiry or
                    // has already expired.
                    listener?.errorValidatingPurchase()

                    subscriptionExpiration = Date(0)
                    // resultSnapshot.ref is responseRef, so this detaches the listener after a
                    // failed validation.
                    resultSnapshot.ref.removeEventListener(this)
                }
            }

            override fun onCancelled(p0: DatabaseError)
            {
                // Detaches when the database cancels the listen, e.g. when access is denied.
                responseRef.removeEventListener(this)
            }
        }

        responseRef.addValueEventListener(onResultListener)
    }

    fun onPurchaseValidated(purchase: Purchase)
    {
        // Adding here is what makes the is...Subscribed checks return true for this SKU.
        purchases.add(purchase)
        val intent = Intent(DropletConstants.subscriptionStatusUpdatedBroadcast)
        // LocalBroadcastManager delivers only to receivers inside this app process.
        LocalBroadcastManager.getInstance(DropletBaseApp.getAppContext()).sendBroadcast(intent)
        listener?.purchaseValidated()
    }

    private fun startServiceConnection(function: () -> Unit)
    {
        mBillingClient.startConnection(object: BillingClientStateListener {
            override fun onBillingSetupFinished(billingResponseCode: Int)
            {
                // Only code 0 marks the client connected and runs the pending request.
                if (billingResponseCode == 0)
                {
                    mBillingServiceConnected = true
                    function()
                }
            }

            override fun onBillingServiceDisconnected()
            {
                // Clearing the flag makes the next executeStoreServiceRequest reconnect before
                // running.
                mBillingServiceConnected = false
            }
        })
    }
    // endregion

    // region App Specific Properties
    lateinit var monthlySku: String
    lateinit var biannuallySku: String
    lateinit var annuallySku: String

    // Must be called before queryProductSKUDetails, or before the is...Subscribed checks see any
    // purchases, because the SKUs are lateinit.
    fun setProductIDs(monthly: String, biannually: String, annually: String)
    {
        monthlySku = monthly
        biannuallySku = biannually
        annuallySku = annually
    }
    // endregion
}
