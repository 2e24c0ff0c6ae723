// Stand-in for the Alerter library (com.tapadoo.android:alerter, not served): a banner with a text
// on a coloured strip, laid over the top of the activity's window for a set time. Carries only the
// members the app calls.
package com.tapadoo.alerter;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class Alerter {

    private final Activity activity;
    private String text;
    private int backgroundColor = Color.DKGRAY;
    private long duration = 3000L;
    private boolean outsideTouchDisabled;

    private Alerter(Activity activity) {
        this.activity = activity;
    }

    public static Alerter create(Activity activity) {
        // A banner already showing stays until its own timer ends, where Alerter's create first
        // clears the banner currently shown.
        return new Alerter(activity);
    }

    public Alerter setText(String text) {
        this.text = text;
        return this;
    }

    public Alerter setBackgroundColorInt(int colorInt) {
        this.backgroundColor = colorInt;
        return this;
    }

    public Alerter setDuration(long milliseconds) {
        this.duration = milliseconds;
        return this;
    }

    /** While the banner shows, touches outside it are blocked by a full-window shield. */
    public Alerter disableOutsideTouch() {
        this.outsideTouchDisabled = true;
        return this;
    }

    /** This banner shows no icon, so there is nothing to pulse. */
    public Alerter enableIconPulse(boolean pulse) {
        return this;
    }

    /** This banner shows no icon. */
    public Alerter hideIcon() {
        return this;
    }

    /**
     * Returns the banner TextView, where Alerter returns its own Alert view.
     */
    public TextView show() {
        if (activity == null || activity.isFinishing()) return null;
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final FrameLayout container = new FrameLayout(activity);
        container.setClickable(outsideTouchDisabled);
        TextView banner = new TextView(activity);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        banner.setPadding(padding, padding * 2, padding, padding);
        banner.setText(text);
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(backgroundColor);
        banner.setClickable(true);
        container.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        decor.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                outsideTouchDisabled ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The banner vanishes at once, without the slide-out animation Alerter plays when
                // it hides.
                decor.removeView(container);
            }
        }, duration);
        return banner;
    }
}
