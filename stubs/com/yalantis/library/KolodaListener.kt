// Stand-in for the Koloda card-stack library (not served): the listener as the app overrides it.
// Every callback has an empty default; the three can* checks let a card leave in that direction
// (true by default). Positions are the adapter positions of the cards.
package com.yalantis.library

import android.view.View

interface KolodaListener {

    fun onNewTopCard(position: Int) {}

    /** progress / verticalProgress run from -1 to 1 (half the deck's width / height dragged). */
    fun onCardDrag(position: Int, cardView: View, progress: Float, verticalProgress: Float) {}

    fun canSwipeLeft(position: Int, cardView: View): Boolean = true

    fun canSwipeRight(position: Int, cardView: View): Boolean = true

    fun canSwipeUp(position: Int, cardView: View): Boolean = true

    /** Swiped away by gesture. */
    fun onCardSwipedLeft(position: Int) {}

    fun onCardSwipedRight(position: Int) {}

    fun onCardSwipedUp(position: Int) {}

    /** Swiped away by Koloda.onButtonClick / onButtonClickUp. */
    fun onClickLeft(position: Int) {}

    fun onClickRight(position: Int) {}

    fun onClickUp(position: Int) {}

    fun onCardSingleTap(position: Int) {}

    fun onCardDoubleTap(position: Int) {}

    fun onCardLongPress(position: Int) {}

    /** The last card has left, or the adapter's data was replaced by none. */
    fun onEmptyDeck() {}
}
