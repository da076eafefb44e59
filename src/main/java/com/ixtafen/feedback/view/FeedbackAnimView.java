/*
 * A spinner view that strokes a 270-degree arc inset 6 px from its edges. While running, each
 * onDraw advances the start angle and asks for another frame. stop ends that loop and hides the
 * view.
 */
package com.ixtafen.feedback.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The spinner shown while a feedback is being sent: an arc that turns until stop.
 */
public final class FeedbackAnimView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean running;
    private float angle;

    public FeedbackAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(0xFF2E7D32);
    }

    public void start() {
        running = true;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void stop() {
        running = false;
        setVisibility(GONE);
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bounds are inset by 6 px, matching the stroke width, so the stroke isn't clipped at
        // the view's edges.
        bounds.set(6, 6, getWidth() - 6, getHeight() - 6);
        canvas.drawArc(bounds, angle, 270, false, paint);
        if (running) {
            // The angle steps 8 degrees per frame and is kept below 360; for example, 356 becomes
            // 4.
            angle = (angle + 8) % 360;
            postInvalidateOnAnimation();
        }
    }
}
