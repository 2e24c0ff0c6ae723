/*
 * Smoothly scrolls the CustomViewPager under the stored view to index 1, the second page, whatever
 * view was clicked.
 */
package com.raltario.Salam.Fragments

import android.view.View
import com.raltario.Salam.CustomViewPager
import com.raltario.Salam.ViewIds

class SecondPageClickListener(private val view: View) : View.OnClickListener {
    override fun onClick(p0: View?) {
                view.findViewById<CustomViewPager>(ViewIds.viewPager).setCurrentItem(1, true)
    }

}
