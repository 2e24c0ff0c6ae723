/*
 * Lists the three subscriptions in the store, opens the upgrade dialog from the location list, and
 * checks its pager titles and price buttons. It then taps the monthly button and closes the
 * dialog. The purchase attempt is counted through the log lines the SDK writes when the store's
 * purchases update; no purchase is validated, so the user stays unpaid.
 */
package com.raltario.Salam.profile

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alvovia.dropletsdk.Services.StoreService
import com.raltario.Salam.R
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
import org.robolectric.shadows.ShadowLog
import java.text.NumberFormat
import java.util.Currency

/** The upgrade dialog shows the premium pages and the store's prices; a purchase goes to the store, which answers unpaid. */
@RunWith(RobolectricTestRunner::class)
class UpgradeDialogTest {
    /**
     * Formats an amount with the device locale's currency format, set to GBP, for comparison with
     * the per-month prices.
     */
    private fun perMonth(amount: Float) = NumberFormat.getCurrencyInstance().apply { currency = Currency.getInstance("GBP") }.format(amount)

    @Test
    fun pagesPricesAndAnUnpaidPurchase() {
        Store.putListings()
        val (app, _) = ProfileStart.start()
        app.tap(R.id.navbarProfileImageView)
        app.tap(R.id.settingsButton)
        app.tap(R.id.locationButton)
        val rows = app.findViewById<RecyclerView>(R.id.locationsRecyclerView)
        rows.getChildAt(rows.childCount - 1).performClick(); settle()
        val upgrade = app.dialog("UpgradeDialogFragment")!!.requireView()

        val pager = upgrade.findViewById<ViewPager>(R.id.premiumViewPager)
        // Each page is selected in turn and the titles of every attached child are collected,
        // neighbouring pages included, so titles repeat; comparing them as a set ignores the
        // repeats.
        val titles = (0 until pager.adapter!!.count).flatMap { page -> pager.currentItem = page; settle()
            (0 until pager.childCount).map { pager.getChildAt(it).findViewById<TextView>(R.id.premiumPagerTitle).text.toString() } }
        assertEquals(setOf("Unlimited likes", "More super likes", "Passport", "Rewind"), titles.toSet())
        assertEquals("1 month\n£9.99", upgrade.findViewById<TextView>(R.id.monthlyButton).text.toString())
        // 29.99 / 6 ≈ 4.998 and 59.99 / 12 ≈ 4.999, so both round to 5.00 per month at two
        // decimals.
        assertEquals("6 months\n${perMonth(29.99f / 6)} / month", upgrade.findViewById<TextView>(R.id.biannuallyButton).text.toString())
        assertEquals("12 months\n${perMonth(59.99f / 12)} / month", upgrade.findViewById<TextView>(R.id.annuallyButton).text.toString())

        val storeAnswers = { ShadowLog.getLogsForTag("DropeltDebug").count { it.msg == "Purchases updated!" } }
        val before = storeAnswers()
        upgrade.findViewById<TextView>(R.id.monthlyButton).performClick(); settle()
        // Tapping buy makes the store answer once with no new paid purchase, so the dialog stays
        // open.
        assertEquals(before + 1, storeAnswers())
        assertFalse(StoreService.isSubscribed())
        assertTrue(app.dialog("UpgradeDialogFragment")!!.isAdded)
        upgrade.findViewById<TextView>(R.id.closeButton).performClick(); settle()
        assertNull(app.dialog("UpgradeDialogFragment"))
    }
}
