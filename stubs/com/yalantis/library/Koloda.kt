// Stand-in for the Koloda card-stack library (not served): a small working card stack.
// Cards come from an android.widget.Adapter; the top card follows the finger and leaves to the
// left, right or top when released past a third of the deck (if the listener's can* check allows
// it), else springs back. onButtonClick / onButtonClickUp send the top card away from code.
// Replacing the adapter's data (notifyDataSetInvalidated) restarts the deck at position 0;
// notifyDataSetChanged keeps the position.
package com.yalantis.library

import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.Adapter
import android.widget.FrameLayout
import kotlin.math.abs

class Koloda @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private enum class Direction { LEFT, RIGHT, UP }

    var kolodaListener: KolodaListener? = null

    var adapter: Adapter? = null
        set(value) {
            field?.unregisterDataSetObserver(dataObserver)
            field = value
            value?.registerDataSetObserver(dataObserver)
            topPosition = 0
            rebuildCards()
        }

    /** Adapter position of the card on top. */
    private var topPosition = 0

    /**
     * Fixed at three cards, and the card offset and scale in layoutStack are fixed too; the
     * library reads these from its XML attributes, which this view passes on to FrameLayout and
     * otherwise ignores.
     */
    private val maxVisibleCards = 3
    private val cardViews = mutableListOf<View>() // index 0 = top card
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var dragging = false

    private val dataObserver = object : DataSetObserver() {
        override fun onChanged() {
            rebuildCards()
        }

        override fun onInvalidated() {
            topPosition = 0
            rebuildCards()
            if (count() == 0) kolodaListener?.onEmptyDeck()
        }
    }

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = topCard() != null

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            if (topCard() == null) return false
            kolodaListener?.onCardSingleTap(topPosition)
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (topCard() == null) return false
            kolodaListener?.onCardDoubleTap(topPosition)
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            if (!dragging && topCard() != null) kolodaListener?.onCardLongPress(topPosition)
        }
    })

    /** Sends the top card to the right (true) or the left (false), as a button would. */
    fun onButtonClick(isSwipeCardToRight: Boolean) {
        swipeTop(if (isSwipeCardToRight) Direction.RIGHT else Direction.LEFT, byButton = true)
    }

    /** Sends the top card over the top, as a button would. */
    fun onButtonClickUp() {
        swipeTop(Direction.UP, byButton = true)
    }

    private fun count(): Int = adapter?.count ?: 0

    private fun topCard(): View? = cardViews.firstOrNull()

    private fun rebuildCards() {
        cardViews.forEach { removeView(it) }
        cardViews.clear()
        if (topPosition > count()) topPosition = count()
        for (position in topPosition until minOf(topPosition + maxVisibleCards, count())) {
            addCardFor(position)
        }
        layoutStack()
    }

    private fun addCardFor(position: Int) {
        val card = adapter?.getView(position, null, this) ?: return
        // Later children draw on top, so deeper cards go to the front of the child list.
        addView(card, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        cardViews.add(card)
    }

    private fun layoutStack() {
        val offset = 8f * resources.displayMetrics.density
        cardViews.forEachIndexed { depth, card ->
            val scale = 1f - 0.04f * depth
            card.scaleX = scale
            card.scaleY = scale
            card.translationX = 0f
            card.translationY = offset * depth
            card.rotation = 0f
        }
    }

    /** Takes the top card off the stack, animates it out and tells the listener. */
    private fun swipeTop(direction: Direction, byButton: Boolean) {
        val card = topCard() ?: return
        val position = topPosition
        val listener = kolodaListener
        val allowed = when (direction) {
            Direction.LEFT -> listener?.canSwipeLeft(position, card) ?: true
            Direction.RIGHT -> listener?.canSwipeRight(position, card) ?: true
            Direction.UP -> listener?.canSwipeUp(position, card) ?: true
        }
        if (!allowed) {
            springBack(card)
            return
        }
        cardViews.removeAt(0)
        topPosition = position + 1
        val distanceX = (width.takeIf { it > 0 } ?: 1000) * 1.5f
        val distanceY = (height.takeIf { it > 0 } ?: 1000) * 1.5f
        val animator = card.animate().setDuration(200)
        when (direction) {
            Direction.LEFT -> animator.translationX(-distanceX).rotation(-20f)
            Direction.RIGHT -> animator.translationX(distanceX).rotation(20f)
            Direction.UP -> animator.translationY(-distanceY)
        }
        // The stack is empty once the last card's exit has ended, not while it leaves.
        val last = topPosition >= count()
        animator.withEndAction { removeView(card); if (last) listener?.onEmptyDeck() }.start()
        val nextPosition = topPosition + cardViews.size
        if (nextPosition < count()) addCardFor(nextPosition)
        layoutStack()

        when (direction) {
            Direction.LEFT -> if (byButton) listener?.onClickLeft(position) else listener?.onCardSwipedLeft(position)
            Direction.RIGHT -> if (byButton) listener?.onClickRight(position) else listener?.onCardSwipedRight(position)
            Direction.UP -> if (byButton) listener?.onClickUp(position) else listener?.onCardSwipedUp(position)
        }
        if (!last) listener?.onNewTopCard(topPosition)
    }

    private fun springBack(card: View) {
        card.animate().translationX(0f).translationY(0f).rotation(0f).setDuration(150).start()
        kolodaListener?.onCardDrag(topPosition, card, 0f, 0f)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                dragging = false
            }
            MotionEvent.ACTION_MOVE ->
                if (topCard() != null && (abs(ev.x - downX) > touchSlop || abs(ev.y - downY) > touchSlop)) return true
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val card = topCard() ?: return false
        val dx = event.x - downX
        val dy = event.y - downY
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                dragging = false
                gestureDetector.onTouchEvent(event)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (!dragging && (abs(dx) > touchSlop || abs(dy) > touchSlop)) {
                    dragging = true
                    // A drag is no tap: let the detector forget this gesture.
                    gestureDetector.onTouchEvent(MotionEvent.obtain(event).apply { action = MotionEvent.ACTION_CANCEL })
                }
                if (dragging) {
                    card.translationX = dx
                    card.translationY = dy
                    card.rotation = 15f * progressOf(dx, width)
                    kolodaListener?.onCardDrag(topPosition, card, progressOf(dx, width), progressOf(dy, height))
                } else {
                    gestureDetector.onTouchEvent(event)
                }
            }
            MotionEvent.ACTION_UP -> {
                if (dragging) {
                    dragging = false
                    val thresholdX = (width.takeIf { it > 0 } ?: 300) / 3f
                    val thresholdY = (height.takeIf { it > 0 } ?: 300) / 3f
                    when {
                        abs(dx) >= abs(dy) && dx > thresholdX -> swipeTop(Direction.RIGHT, byButton = false)
                        abs(dx) >= abs(dy) && dx < -thresholdX -> swipeTop(Direction.LEFT, byButton = false)
                        abs(dy) > abs(dx) && dy < -thresholdY -> swipeTop(Direction.UP, byButton = false)
                        else -> springBack(card)
                    }
                } else {
                    gestureDetector.onTouchEvent(event)
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                if (dragging) springBack(card)
                dragging = false
                gestureDetector.onTouchEvent(event)
            }
        }
        return true
    }

    private fun progressOf(distance: Float, size: Int): Float {
        val half = (size.takeIf { it > 0 } ?: 300) / 2f
        return (distance / half).coerceIn(-1f, 1f)
    }
}
