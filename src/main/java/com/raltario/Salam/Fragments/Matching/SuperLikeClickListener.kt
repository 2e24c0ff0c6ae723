/*
 * Calls onButtonClickUp on the card stack instead of onButtonClick, unlike the like and pass
 * buttons, which send true or false.
 */
package com.raltario.Salam.Fragments.Matching

import android.view.View
import com.raltario.Salam.ViewIds
import com.yalantis.library.Koloda

class SuperLikeClickListener(private val view : View) : View.OnClickListener
{
    override fun onClick(view : View)
    {
        // The card holder comes from the constructor's view, not the clicked one.
        this.view.findViewById<Koloda>(ViewIds.cardHolder).onButtonClickUp()
    }
}
