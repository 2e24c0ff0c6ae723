/*
 * Builds each page from its argument bundle: newInstance writes the image resource and two strings
 * under fixed keys, and onCreateView reads them back. Creating the fragment through its bare
 * constructor leaves no arguments, so requireArguments throws.
 */
package com.raltario.Salam.Fragments.Auth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import com.raltario.Salam.R

/**
 * One onboarding page: an image with a heading and a subheading.
 */
class OnboardingFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_onboarding, container, false)
        // The values come from arguments rather than fields because fragment arguments survive the
        // framework recreating the fragment.
        val args = requireArguments()

        view.findViewById<ImageView>(R.id.backgroundImageView).setImageResource(args.getInt("imageResId"))
        view.findViewById<TextView>(R.id.onBoardingHeading).text = args.getString("heading")
        view.findViewById<TextView>(R.id.onBoardingSubheading).text = args.getString("subheading")

        return view
    }

    companion object {
        fun newInstance(@DrawableRes imageResId: Int, heading: String, subheading: String): Fragment {
            val fragment = OnboardingFragment()
            val args = Bundle()
            // These keys must match the ones onCreateView reads; a renamed key gives getInt's
            // default 0 and null text.
            args.putInt("imageResId", imageResId)
            args.putString("heading", heading)
            args.putString("subheading", subheading)
            fragment.arguments = args
            return fragment
        }
    }
}
