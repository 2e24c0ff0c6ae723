/*
 * Full-screen subscription offer with an auto-scrolling premium pager and three plan buttons.
 * Building the view starts a Timer that swipes the pager every 4 s and wires the buttons to
 * listeners that call the purchase methods. It also fills in prices from StoreService, asking it
 * to load product details first if none are loaded. While started, this dialog is StoreService's
 * listener: productDetailsUpdated reruns updateProductButtons, validatingPurchase shows a progress
 * HUD, and purchaseValidated hides it and closes the dialog. onDestroy stops the Timer.
 */
package com.raltario.Salam.Fragments.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import com.google.android.material.snackbar.Snackbar
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ProgressBar
import com.android.billingclient.api.BillingClient
import com.alvovia.dropletsdk.Services.StoreService
import com.alvovia.dropletsdk.Services.StoreServiceListener
import com.kaopiz.kprogresshud.KProgressHUD
import com.raltario.Salam.R
import com.raltario.Salam.UI.WrappingViewPager
import com.raltario.Salam.ViewIds
import com.raltario.Salam.Fragments.SlideUpDialogFragment
import com.raltario.Salam.adapters.PremiumPagerAdapter
import java.text.NumberFormat
import java.util.Currency
import java.util.Timer

class UpgradeDialog : SlideUpDialogFragment(), StoreServiceListener {
    /**
     * Assigned in onCreateView, so onDestroy() throws UninitializedPropertyAccessException if it runs
     * before a view was created.
     */
    lateinit var swipeTimer: Timer

    /**
     * Created by validatingPurchase and cleared by purchaseValidated, so at most one HUD is shown
     * at a time.
     */
    private var progressHud: KProgressHUD? = null

    override fun onDestroy() {
        // Without this, the Timer would keep firing SwipeTimerTask against the old view after the
        // dialog is gone.
        swipeTimer.cancel()
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_upgrade_dialog, container, false)
        val dialog = this.requireDialog()
        dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        view.findViewById<WrappingViewPager>(ViewIds.premiumViewPager).adapter = PremiumPagerAdapter(true, this.requireContext())

        swipeTimer = Timer()
        // The first swipe comes after 4000 ms, then one every 4000 ms at a fixed rate on the
        // Timer's background thread.
        swipeTimer.scheduleAtFixedRate(SwipeTimerTask(view), 4000, 4000)

        view.findViewById<Button>(ViewIds.closeButton).setOnClickListener(DismissClickListener(this))
        view.findViewById<Button>(ViewIds.monthlyButton).setOnClickListener(MonthlyClickListener(this))
        view.findViewById<Button>(ViewIds.biannuallyButton).setOnClickListener(BiannuallyClickListener(this))
        view.findViewById<Button>(ViewIds.annuallyButton).setOnClickListener(AnnuallyClickListener(this))

        // Runs once with the new view; productDetailsUpdated, when called, runs it again with the
        // current view.
        updateProductButtons(view)

        return view
    }

    override fun onStart() {
        super.onStart()
        val dialog = this.requireDialog()
        dialog.window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // StoreService holds a single listener, so this replaces any earlier one until onStop() clears
        // it.
        StoreService.listener = this
    }

    fun updateProductButtons(view: View?) {
        // With no details loaded, the plan buttons are hidden behind a progress bar and a query is
        // started. INVISIBLE keeps the buttons' space.
        if (StoreService.productDetailsList == null) {
            view?.findViewById<Button>(ViewIds.monthlyButton)?.visibility = View.INVISIBLE
            view?.findViewById<Button>(ViewIds.biannuallyButton)?.visibility = View.INVISIBLE
            view?.findViewById<Button>(ViewIds.annuallyButton)?.visibility = View.INVISIBLE
            view?.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.VISIBLE

            StoreService.queryProductSKUDetails()
        } else {
            view?.findViewById<Button>(ViewIds.monthlyButton)?.visibility = View.VISIBLE
            view?.findViewById<Button>(ViewIds.biannuallyButton)?.visibility = View.VISIBLE
            view?.findViewById<Button>(ViewIds.annuallyButton)?.visibility = View.VISIBLE
            view?.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.GONE

            // P1M, P6M and P1Y are ISO 8601 periods. A plan with no matching product keeps its
            // layout text, and the monthly button shows the store's already formatted price
            // string.
            StoreService.productDetailsList?.find { productSkuDetail -> productSkuDetail.subscriptionPeriod == "P1M" }.let { skuDetails ->
                if (skuDetails != null && view != null) {
                    view.findViewById<Button>(ViewIds.monthlyButton)?.text = getString(R.string.UPGRADE_DIALOG_MONTHLY_BUTTON, skuDetails.price)
                }
            }

            StoreService.productDetailsList?.find { productSkuDetail -> productSkuDetail.subscriptionPeriod == "P6M" }.let { skuDetails ->
                if (skuDetails != null) {
                    // Shows the six-month plan as a monthly price: 60,000,000 micros / 6,000,000 =
                    // 10.0, formatted in the product's currency with the default locale's pattern.
                    val monthlyPrice = skuDetails.priceAmountMicros.toFloat() / 6000000f
                    val currency = Currency.getInstance(skuDetails.priceCurrencyCode)
                    val formatter = NumberFormat.getCurrencyInstance()
                    formatter.currency = currency
                    view?.findViewById<Button>(ViewIds.biannuallyButton)?.text = getString(R.string.UPGRADE_DIALOG_BIANNUALLY_BUTTON, formatter.format(monthlyPrice))
                }
            }

            StoreService.productDetailsList?.find { productSkuDetail -> productSkuDetail.subscriptionPeriod == "P1Y" }.let { skuDetails ->
                if (skuDetails != null) {
                    // Monthly price of the yearly plan: 120,000,000 micros / 12,000,000 = 10.0.
                    val monthlyPrice = skuDetails.priceAmountMicros.toFloat() / 12000000f
                    val currency = Currency.getInstance(skuDetails.priceCurrencyCode)
                    val formatter = NumberFormat.getCurrencyInstance()
                    formatter.currency = currency
                    view?.findViewById<Button>(ViewIds.annuallyButton)?.text = getString(R.string.UPGRADE_DIALOG_ANNUALLY_BUTTON, formatter.format(monthlyPrice))
                }
            }
        }

    }

    override fun onStop() {
        StoreService.listener = null
        super.onStop()
    }

    override fun errorValidatingPurchase() {
        // view is null before the view is created or after it is destroyed, and then no Snackbar
        // is shown.
        view?.let {
            Snackbar.make(it, "Error Verifying Purchase", Snackbar.LENGTH_LONG).show()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun productDetailsUpdated() {
        Log.d("DropletDebug", "Product details were updated!")
        updateProductButtons(view)
    }

    override fun purchaseValidated() {
        progressHud?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        // Cleared so that a later validatingPurchase builds a fresh HUD.
        progressHud = null
        dismiss()
    }

    /**
     * True when the billing client reports subscriptions as a supported feature; each purchase
     * method returns here when it is not.
     */
    fun hasActiveSubscription(): Boolean {
        return StoreService.mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS) == BillingClient.BillingResponse.OK
    }

    fun purchaseAnnually() {
        if (!hasActiveSubscription()) return
        var oldSKU: String? = null

        // The current plan, checked monthly first, is passed as oldSKU, or null with neither. A
        // monthly subscriber buying yearly passes monthlySku.
        if (StoreService.isMonthlySubscribed()) {
            oldSKU = StoreService.monthlySku
        } else if (StoreService.isBiannuallySubscribed()) {
            oldSKU = StoreService.biannuallySku
        }

        StoreService.initiatePurchaseFlow(activity, StoreService.annuallySku, oldSKU)
    }

    fun purchaseBiannually() {
        if (!hasActiveSubscription()) return
        var oldSKU: String? = null

        // Same choice as purchaseAnnually, with the yearly plan as the second alternative.
        if (StoreService.isMonthlySubscribed()) {
            oldSKU = StoreService.monthlySku
        } else if (StoreService.isAnnuallySubscribed()) {
            oldSKU = StoreService.annuallySku
        }

        StoreService.initiatePurchaseFlow(activity, StoreService.biannuallySku, oldSKU)
    }

    override fun validatingPurchase() {
        // Repeated calls while a HUD exists do nothing.
        if (progressHud == null) {
            val hud = KProgressHUD.create(context)
            hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            hud.setLabel("Verifying Purchase")
            hud.show()
            progressHud = hud
        }
    }

    fun purchaseMonthly() {
        if (!hasActiveSubscription()) return
        var oldSKU: String? = null

        // Six-month is checked before yearly; with neither, oldSKU stays null.
        if (StoreService.isBiannuallySubscribed()) {
            oldSKU = StoreService.biannuallySku
        } else if (StoreService.isAnnuallySubscribed()) {
            oldSKU = StoreService.annuallySku
        }

        StoreService.initiatePurchaseFlow(activity, StoreService.monthlySku, oldSKU)
    }
}
