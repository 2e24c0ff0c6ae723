/*
 * Logs its class name as the current analytics screen on resume and picks its own transition
 * animations. A slide-in-up enter is paired with an ElevationAnimationListener, which raises the
 * view during the slide. When the fragment leaves because its parent is being removed, it plays an
 * alpha animation that changes nothing. That animation lasts as long as the parent's pending
 * animation, which is read by reflection, and falls back to 250 ms.
 */
package com.raltario.Salam.Fragments

import android.content.res.Resources
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.raltario.Salam.Activities.LaunchActivity
import com.raltario.Salam.R

open class SlideUpDialogFragment : DialogFragment() {
    private val animationDuration: Long = 250

    override fun onResume() {
        super.onResume()
        val activity = activity
        // Screen logging happens only inside LaunchActivity; other hosts skip it.
        if (activity is LaunchActivity) {
            activity.firebaseAnalytics.setCurrentScreen(activity, javaClass.simpleName, javaClass.simpleName)
        }

    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        val parent = parentFragment
        if (nextAnim == R.anim.anim_slide_in_up) {
            val animation = AnimationUtils.loadAnimation(context, nextAnim)
            animation.setAnimationListener(ElevationAnimationListener(this))
            return animation
        }

        // Keeps this fragment visible while the parent is being removed with its own animation.
        return if (!enter && parent != null && parent.isRemoving) {
            // Alpha from 1f to 1f changes nothing on screen; it only holds the view until the
            // parent's exit finishes.
            val animation = AlphaAnimation(1f, 1f)
            animation.duration = getAnimationDuration(parent, animationDuration)
            animation
        } else
            super.onCreateAnimation(transit, enter, nextAnim)

    }

    // Reads the fragment's pending animation through reflection to reuse its duration.
    private fun getAnimationDuration(fragment: Fragment, defValue: Long): Long {
        var duration = defValue
        try {
            // If the field is missing or inaccessible, or holds no loadable animation id, the
            // catches keep defValue, so 250 ms is used.
            val nextAnimField = Fragment::class.java.getDeclaredField("mNextAnim")
            nextAnimField.isAccessible = true
            val nextAnim = nextAnimField.getInt(fragment)
            val nextAnimation = AnimationUtils.loadAnimation(fragment.activity, nextAnim)
            if (nextAnimation != null) {
                duration = nextAnimation.duration
            }
        } catch (ignored: NoSuchFieldException) {
        } catch (ignored: IllegalAccessException) {
        } catch (ignored: Resources.NotFoundException) {
        }

        return duration
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
