/*
 * Keeps one circle's centre and radius and paints it as a thin white ring each time the view
 * draws. setValuesOnCanvas stores the circle, schedules or cancels the self-hide on the view's
 * message queue, and then invalidates, so onDraw always paints the latest values.
 */
package com.is.picamera.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the outline of the focus circle over the focus-blur editor's picture.
 */
public class DrawerCircleView extends View {
    /**
     * How long an outline shown with autoHide stays visible.
     */
    static final long HIDE_DELAY_MS = 1000;

    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int radius;
    private float centerX, centerY;
    /**
     * Posted by setValuesOnCanvas; GONE hides the ring and also frees the layout space the view
     * took.
     */
    private final Runnable hideOutline = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.GONE);
        }
    };

    public DrawerCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(3);
        outlinePaint.setColor(Color.WHITE);
    }

    /**
     * Moves the outline to the given circle. With autoHide the outline hides itself after
     * HIDE_DELAY_MS, for callers that make no later call to hide it; without it the caller hides
     * it.
     */
    public void setValuesOnCanvas(int radius, float x, float y, boolean autoHide) {
        this.radius = radius;
        centerX = x;
        centerY = y;
        // Drops any hide still pending from an earlier call, so a new autoHide outline gets its
        // full delay and one shown without autoHide stays up.
        removeCallbacks(hideOutline);
        if (autoHide) {
            postDelayed(hideOutline, HIDE_DELAY_MS);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, radius, outlinePaint);
    }
}
