package com.melvenex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * A one-line marquee. After startScroll() the text enters from the right edge, moves left until
 * it has left the view, and starts again. A new text, or a new size, restarts the run.
 */
public class ScrollTextView extends TextView {

    // Scrolling speed in pixels per second.
    private static final int SPEED = 80;

    private Scroller scroller;
    private boolean running;
    private CharSequence scrolledText;

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setSingleLine(true);
        setEllipsize(null);
        setHorizontallyScrolling(true);
        // The run is measured from the left edge, so the text must not be centred.
        setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        scroller = new Scroller(getContext(), new LinearInterpolator());
        setScroller(scroller);
    }

    /**
     * Starts (or restarts) the run from the right edge.
     */
    public void startScroll() {
        running = true;
        scrolledText = getText().toString();
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int textWidth = (int) getPaint().measureText(scrolledText.toString());
        int distance = width + textWidth;
        int duration = Math.max(1000, distance * 1000 / SPEED);
        scroller.startScroll(-width, 0, distance, 0, duration);
        invalidate();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (running && scroller.isFinished()) {
            startScroll();
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Called from TextView's constructor too, before init(); only restarts a running marquee.
        if (running && !text.toString().equals(String.valueOf(scrolledText))) {
            startScroll();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (running) {
            startScroll();
        }
    }
}
