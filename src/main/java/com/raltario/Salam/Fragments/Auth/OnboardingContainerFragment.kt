/*
 * Hosts a three-page onboarding pager with a skip button that jumps to phone entry. Its child
 * fragments are managed by a FragmentPagerAdapter that builds each page from a drawable, a heading
 * and a subheading. With an offscreen limit of 2, every page stays created once the pager loads.
 */
package com.raltario.Salam.Fragments.Auth

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.raltario.Salam.R
import com.raltario.Salam.ViewIds

class OnboardingContainerFragment : Fragment() {

    /* Lifecycle */

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_onboarding_container, container, false)

        // Pager Adapter
        pagerAdapter = OnboardingPagerAdapter(childFragmentManager)
        // With three pages, a limit of 2 keeps both other pages alive from any position; for
        // example, from page 0, pages 1 and 2 are retained.
        view.findViewById<ViewPager>(ViewIds.viewPager).offscreenPageLimit = 2
        view.findViewById<ViewPager>(ViewIds.viewPager).adapter = pagerAdapter
        view.findViewById<ViewPager>(ViewIds.viewPager).addOnPageChangeListener(OnboardingPageChangeListener())

        // Skip Button
        view.findViewById<Button>(ViewIds.skipButton).setOnClickListener(ToPhoneEntryClickListener(view))
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /* Properties */

    private var pagerAdapter: PagerAdapter? = null

    /* Inner Classes */

    private inner class OnboardingPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_SET_USER_VISIBLE_HINT) {
        override fun getCount(): Int = 3

        override fun getItem(position: Int): Fragment {
            return when(position) {
                // Position 2, and any position outside 0 and 1, falls through to the third page.
                0 -> OnboardingFragment.newInstance(R.drawable.onboarding_one,
                        getString(R.string.ONBOARDING_ONE_HEADING), getString(R.string.ONBOARDING_ONE_SUBHEADING))
                1 -> OnboardingFragment.newInstance(R.drawable.onboarding_two,
                        getString(R.string.ONBOARDING_TWO_HEADING), getString(R.string.ONBOARDING_TWO_SUBHEADING))
                else -> OnboardingFragment.newInstance(R.drawable.onboarding_three,
                        getString(R.string.ONBOARDING_THREE_HEADING), getString(R.string.ONBOARDING_THREE_SUBHEADING))
            }
        }
    }
}
