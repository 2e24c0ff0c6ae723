/*
 * Sends onButtonClick(false) to the card stack, the counterpart of the like button's true; the
 * stored view must contain the card holder.
 */
package com.raltario.Salam.Fragments.Matching

import android.view.View
import com.raltario.Salam.ViewIds
import com.yalantis.library.Koloda

class PassClickListener(private val view : View) : View.OnClickListener
{
    override fun onClick(view : View)
    {
        // Looks up the card holder in the stored view, not the clicked button.
        this.view.findViewById<Koloda>(ViewIds.cardHolder).onButtonClick(false)
    }
}
