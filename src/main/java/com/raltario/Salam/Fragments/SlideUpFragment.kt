/*
 * Logs the fragment's class name as the current analytics screen on resume when hosted by
 * LaunchActivity, and picks its transition animations. A slide-in-up enter is loaded from
 * resources and paired with a TranslationZAnimationListener, which lifts the view during the slide
 * and restores its translationZ afterwards. An exit caused by the parent's removal plays an
 * unchanging alpha animation timed to the parent's own animation, so this child does not disappear
 * before the parent.
 */
package com.raltario.Salam.Fragments

import android.content.res.Resources
import androidx.fragment.app.Fragment
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.raltario.Salam.Activities.LaunchActivity
import com.raltario.Salam.R

open class SlideUpFragment : Fragment() {
    private val animationDuration: Long = 250

    override fun onResume() {
        super.onResume()
        val activity = activity
        if (activity is LaunchActivity) {
            activity.firebaseAnalytics.setCurrentScreen(activity, javaClass.simpleName, javaClass.simpleName)
        }

    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        val parent = parentFragment
        // Only the resource id is compared; any other enter animation falls through to the checks
        // below.
        if (nextAnim == R.anim.anim_slide_in_up) {
            val animation = AnimationUtils.loadAnimation(context, nextAnim)
            animation.setAnimationListener(TranslationZAnimationListener(this))
            return animation
        }

        // Keeps this fragment visible while the parent is being removed with its own animation.
        return if (!enter && parent != null && parent.isRemoving) {
            val animation = AlphaAnimation(1f, 1f)
            // Example: if the parent's pending animation lasts 300 ms, this holds for 300 ms; if
            // it can't be read, it lasts 250 ms.
            animation.duration = getAnimationDuration(parent, animationDuration)
            animation
        } else
            super.onCreateAnimation(transit, enter, nextAnim)

    }

    // Reads the fragment's pending animation through reflection to reuse its duration.
    private fun getAnimationDuration(fragment: Fragment, defValue: Long): Long {
        var duration = defValue
        try {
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
