/*
 * Drives the app to the upgrade dialog, then gives it three monthly purchases in turn and writes a
 * validation answer for each: an error, a receipt that has already expired, and a receipt valid
 * for a day. Each round clears the store's purchase list, adds one order, and pauses and resumes
 * the activity so the app asks the store again. Only the last round ends with the user subscribed
 * and the dialog closed.
 */
package com.raltario.Salam.profile

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.SnackbarContentLayout
import com.alvovia.dropletsdk.Services.StoreService
import com.android.billingclient.api.BillingClient
import com.raltario.Salam.R
import com.google.android.material.R as MaterialR
import com.raltario.Salam.auth.settle
import com.raltario.Salam.profile.ProfileStart.dialog
import com.raltario.Salam.profile.ProfileStart.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A purchase the store reports is checked by the validation server; an error or a past expiry leaves the user unpaid. */
@RunWith(RobolectricTestRunner::class)
class PurchaseValidationTest {
    /**
     * Returns the text of a snackbar shown anywhere under the view's root, or null when none is
     * showing.
     */
    private fun snackbarText(view: View) =
        ProfileStart.find(view.rootView, SnackbarContentLayout::class.java)?.findViewById<TextView>(MaterialR.id.snackbar_text)?.text?.toString()

    @Test
    fun onlyAValidReceiptSubscribes() {
        val (app, _) = ProfileStart.start()
        app.tap(R.id.navbarProfileImageView)
        app.tap(R.id.settingsButton)
        app.tap(R.id.locationButton)
        val rows = app.findViewById<RecyclerView>(R.id.locationsRecyclerView)
        // The last row of the location list opens the upgrade dialog for an unpaid user; the !!
        // below fails the test if it does not.
        rows.getChildAt(rows.childCount - 1).performClick(); settle()
        val upgrade = app.dialog("UpgradeDialogFragment")!!

        Store.putPurchase("GPA.1")
        ProfileStart.controller.pause().resume(); settle()
        Store.answer("GPA.1", null); settle()
        assertEquals("Error Verifying Purchase", snackbarText(upgrade.requireView()))
        assertFalse(StoreService.isSubscribed())

        // Clearing the store's list stops the earlier order from being reported and validated
        // again alongside the new one.
        BillingClient.testPurchases.clear()
        Store.putPurchase("GPA.2")
        ProfileStart.controller.pause().resume(); settle()
        Store.answer("GPA.2", System.currentTimeMillis() - 1000)   // lapsed
        settle()
        assertFalse(StoreService.isSubscribed())

        BillingClient.testPurchases.clear()
        Store.putPurchase("GPA.3")
        ProfileStart.controller.pause().resume(); settle()
        // 86_400_000 ms is 24 hours, so this receipt expires a day from now.
        Store.answer("GPA.3", System.currentTimeMillis() + 86_400_000); settle()
        assertTrue(StoreService.isSubscribed())
        assertTrue(StoreService.isMonthlySubscribed())
        assertNull(app.dialog("UpgradeDialogFragment"))
    }
}
