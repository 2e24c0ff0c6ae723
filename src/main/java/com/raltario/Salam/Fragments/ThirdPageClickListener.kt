/*
 * Smoothly scrolls the CustomViewPager under the stored view to index 2, the third page, whatever
 * view was clicked.
 */
package com.raltario.Salam.Fragments

import android.view.View
import com.raltario.Salam.CustomViewPager
import com.raltario.Salam.ViewIds

class ThirdPageClickListener(private val view: View) : View.OnClickListener {
    override fun onClick(p0: View?) {
        view.findViewById<CustomViewPager>(ViewIds.viewPager).setCurrentItem(2, true)
    }

}
