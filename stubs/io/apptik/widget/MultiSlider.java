// Stand-in for the MultiSlider library (io.apptik.widget, not served): a small working range
// slider. It holds a scale (app:scaleMin / app:scaleMax, default 0..100) and app:thumbNumber
// thumbs (default 2), draws a track with round thumbs, and a drag moves the thumb nearest the
// finger, kept between its neighbours. Value changes, from code or by drag, go to the
// OnThumbValueChangeListener; the start and end of a drag go to the OnTrackingChangeListener.
package io.apptik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MultiSlider extends View {

    public interface OnThumbValueChangeListener {
        void onValueChanged(MultiSlider multiSlider, Thumb thumb, int thumbIndex, int value);
    }

    public interface OnTrackingChangeListener {
        void onStartTrackingTouch(MultiSlider multiSlider, Thumb thumb, int value);

        void onStopTrackingTouch(MultiSlider multiSlider, Thumb thumb, int value);
    }

    /** One handle on the slider; its value stays inside the slider's scale. */
    public class Thumb {
        private int value;

        Thumb(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public Thumb setValue(int value) {
            int clamped = Math.max(scaleMin, Math.min(scaleMax, value));
            if (clamped != this.value) {
                this.value = clamped;
                invalidate();
                if (thumbValueChangeListener != null) {
                    thumbValueChangeListener.onValueChanged(MultiSlider.this, this, thumbs.indexOf(this), clamped);
                }
            }
            return this;
        }
    }

    private int scaleMin = 0;
    private int scaleMax = 100;
    private final List<Thumb> thumbs = new ArrayList<>();
    private OnThumbValueChangeListener thumbValueChangeListener;
    private OnTrackingChangeListener trackingChangeListener;
    private Thumb draggedThumb;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MultiSlider(Context context) {
        this(context, null);
    }

    public MultiSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int thumbNumber = 2;
        if (attrs != null) {
            // Attributes are matched here by their bare names in the layout's own attribute set,
            // whatever their namespace, so values given through a style or theme are never read;
            // the MultiSlider library reads these as styled attributes, which also picks them up
            // from styles.
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("scaleMin".equals(name)) {
                    scaleMin = attrs.getAttributeIntValue(i, scaleMin);
                } else if ("scaleMax".equals(name)) {
                    scaleMax = attrs.getAttributeIntValue(i, scaleMax);
                } else if ("thumbNumber".equals(name)) {
                    thumbNumber = attrs.getAttributeIntValue(i, thumbNumber);
                }
            }
        }
        // Thumbs start spread over the scale: two thumbs sit at its two ends.
        for (int i = 0; i < thumbNumber; i++) {
            int value = thumbNumber == 1 ? scaleMin : scaleMin + (scaleMax - scaleMin) * i / (thumbNumber - 1);
            thumbs.add(new Thumb(value));
        }
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStrokeWidth(3 * density);
        rangePaint.setColor(Color.rgb(0x00, 0x79, 0x6B));
        rangePaint.setStrokeWidth(3 * density);
        thumbPaint.setColor(Color.rgb(0x00, 0x79, 0x6B));
    }

    public Thumb getThumb(int pos) {
        return thumbs.get(pos);
    }

    public void setOnThumbValueChangeListener(OnThumbValueChangeListener listener) {
        this.thumbValueChangeListener = listener;
    }

    public void setOnTrackingChangeListener(OnTrackingChangeListener listener) {
        this.trackingChangeListener = listener;
    }

    private float thumbRadius() {
        return 10 * getResources().getDisplayMetrics().density;
    }

    private float xFor(int value) {
        float start = getPaddingLeft() + thumbRadius();
        float width = getWidth() - getPaddingRight() - thumbRadius() - start;
        if (scaleMax == scaleMin) return start;
        return start + width * (value - scaleMin) / (float) (scaleMax - scaleMin);
    }

    private int valueFor(float x) {
        float start = getPaddingLeft() + thumbRadius();
        float width = getWidth() - getPaddingRight() - thumbRadius() - start;
        if (width <= 0) return scaleMin;
        float fraction = Math.max(0f, Math.min(1f, (x - start) / width));
        return scaleMin + Math.round(fraction * (scaleMax - scaleMin));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (2 * thumbRadius()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        canvas.drawLine(xFor(scaleMin), y, xFor(scaleMax), y, trackPaint);
        if (!thumbs.isEmpty()) {
            int first = thumbs.size() > 1 ? thumbs.get(0).value : scaleMin;
            canvas.drawLine(xFor(first), y, xFor(thumbs.get(thumbs.size() - 1).value), y, rangePaint);
        }
        for (Thumb thumb : thumbs) {
            canvas.drawCircle(xFor(thumb.value), y, thumbRadius(), thumbPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || thumbs.isEmpty()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                Thumb nearest = null;
                float best = Float.MAX_VALUE;
                for (Thumb thumb : thumbs) {
                    float distance = Math.abs(xFor(thumb.value) - event.getX());
                    // On a tie the later thumb wins, so two thumbs at the top end can still part.
                    if (distance <= best) {
                        best = distance;
                        nearest = thumb;
                    }
                }
                draggedThumb = nearest;
                getParent().requestDisallowInterceptTouchEvent(true);
                setPressed(true);
                if (trackingChangeListener != null) {
                    trackingChangeListener.onStartTrackingTouch(this, draggedThumb, draggedThumb.value);
                }
                dragTo(event.getX());
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if (draggedThumb != null) dragTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (draggedThumb != null) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) dragTo(event.getX());
                    Thumb thumb = draggedThumb;
                    draggedThumb = null;
                    setPressed(false);
                    if (trackingChangeListener != null) {
                        trackingChangeListener.onStopTrackingTouch(this, thumb, thumb.value);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Moves the dragged thumb to x, kept between the thumbs before and after it. */
    private void dragTo(float x) {
        int index = thumbs.indexOf(draggedThumb);
        int value = valueFor(x);
        if (index > 0) value = Math.max(value, thumbs.get(index - 1).value);
        if (index < thumbs.size() - 1) value = Math.min(value, thumbs.get(index + 1).value);
        draggedThumb.setValue(value);
    }
}
