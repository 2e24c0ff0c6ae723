package com.raltario.Salam.Fragments.Auth

import androidx.viewpager.widget.ViewPager

/**
 * Page changes of the onboarding pager need no handling beyond the pager's own.
 */
internal class OnboardingPageChangeListener : ViewPager.SimpleOnPageChangeListener()
