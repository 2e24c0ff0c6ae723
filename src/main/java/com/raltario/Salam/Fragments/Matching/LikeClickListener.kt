/*
 * Turns a button press into onButtonClick(true) on the card stack; the pass button sends false.
 */
package com.raltario.Salam.Fragments.Matching

import android.view.View
import com.raltario.Salam.ViewIds
import com.yalantis.library.Koloda

class LikeClickListener(private val view : View) : View.OnClickListener
{
    override fun onClick(view : View)
    {
        // Searches the stored view for the card holder, not the clicked button.
        this.view.findViewById<Koloda>(ViewIds.cardHolder).onButtonClick(true)
    }
}
