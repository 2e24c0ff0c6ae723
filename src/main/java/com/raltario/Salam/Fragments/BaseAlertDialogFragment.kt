/*
 * Subclasses get a dialog stripped of its title, background and dimming and stretched to full
 * screen, so the layout's alertBackground and alertContainer views carry the whole look.
 * animateAlert plays the entry when animate is true and the exit when it is false.
 * AlertDismissRunnable runs once the backdrop fade ends. Subclass layouts must contain both views,
 * because the lookup results are used without null checks.
 */
package com.raltario.Salam.Fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.raltario.Salam.Activities.LaunchActivity
import com.raltario.Salam.R

/**
 * Full-screen transparent dialog whose alert slides and scales over a fading backdrop, both in 300
 * ms.
 */
open class BaseAlertDialogFragment : DialogFragment() {
    /**
     * Milliseconds used for every animation in animateAlert.
     */
    private val animationDuration: Long = 300

    override fun onResume() {
        super.onResume()
        // Copied into a local so the smart cast to LaunchActivity holds, which the activity getter
        // alone would not allow.
        val activity = activity
        if (activity is LaunchActivity) {
            // Reports the concrete subclass name as the analytics screen, but only when hosted by
            // LaunchActivity.
            activity.firebaseAnalytics.setCurrentScreen(activity, javaClass.simpleName, javaClass.simpleName)
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = super.onCreateView(inflater, container, savedInstanceState)
        // The window is transparent and undimmed so the layout's alertBackground alone forms the
        // backdrop that animateAlert fades.
        requireDialog().window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        requireDialog().window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        return v
    }

    override fun onStart() {
        super.onStart()
        // Matching the parent in both directions lets the backdrop cover the whole screen.
        requireDialog().window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The custom dialog sends back presses through the closing animation instead of the
        // default dismissal.
        val d = AlertBackPressDialog(this, activity, theme)
        // FEATURE_NO_TITLE has to be requested before the dialog's content is set, so it is done
        // here at creation.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return d
    }

    // Fades the backdrop and slides/scales the alert in or out; without a view the dialog is dismissed directly.
    fun animateAlert(fragmentView: View?, animate: Boolean) {
        // The dialog is dismissed whatever the animate flag is, so an opening call with no view
        // also closes it.
        if (fragmentView == null) {
            dismiss()
            return
        }

        val alertBackground = fragmentView.findViewById<View>(R.id.alertBackground)
        // The start alpha is set first so the fade always runs from the opposite end: 0 to 1
        // opening, 1 to 0 closing.
        alertBackground.alpha = if (animate) 0f else 1f
        alertBackground
            .animate()
            .setDuration(animationDuration)
            .alpha(if (animate) 1f else 0f)
            .withEndAction(AlertDismissRunnable(this, animate))
            .start()

        fragmentView.findViewById<View>(R.id.alertContainer).let {
            // The distance from the container's top to the view's bottom; height 1920 and y 600
            // give 1320, just below the screen.
            val reverseTranslateValue = fragmentView.height - it.y

            // Opening starts the container at the bottom offset and a tenth of its size; closing
            // starts from its rest position at full size.
            it.translationY = if (animate) reverseTranslateValue else 0f
            it.scaleX = if (animate) 0.1f else 1f
            it.scaleY = if (animate) 0.1f else 1f
            // Has no end action, so dismissal depends only on the backdrop fade, which has the
            // same duration.
            it
                .animate()
                .setDuration(animationDuration)
                .translationY(if (animate) 0f else reverseTranslateValue)
                .scaleY(if (animate) 1f else 0.1f)
                .scaleX(if (animate) 1f else 0.1f)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
