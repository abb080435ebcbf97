/*
 * Stand-in for the SmileRating view library (not served by a registry): a row of five faces,
 * from red (1) to green (5). Tapping a face picks its level and tells the listener, with
 * reselected set when the same level is picked again.
 */
package com.hsalf.smilerating;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SmileRating extends View {

    private static final int[] COLORS = {
            Color.rgb(229, 57, 53), Color.rgb(251, 140, 0), Color.rgb(253, 216, 53),
            Color.rgb(124, 179, 66), Color.rgb(67, 160, 71)};

    public interface OnRatingSelectedListener {
        void onRatingSelected(int level, boolean reselected);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRatingSelectedListener listener;
    private int selectedLevel;

    public SmileRating(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws plain coloured circles here, whereas the library draws smiley faces.
        float cell = getWidth() / 5f;
        float radius = Math.min(cell, getHeight()) * 0.4f;
        for (int i = 0; i < 5; i++) {
            // The picked face is filled, the others are outlined.
            paint.setColor(COLORS[i]);
            paint.setStyle(i + 1 == selectedLevel ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setStrokeWidth(radius / 6);
            canvas.drawCircle(cell * i + cell / 2, getHeight() / 2f, radius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            int level = Math.max(1, Math.min(5, (int) (event.getX() * 5 / getWidth()) + 1));
            boolean reselected = level == selectedLevel;
            selectedLevel = level;
            invalidate();
            if (listener != null) {
                listener.onRatingSelected(level, reselected);
            }
        }
        return true;
    }

    public void setOnRatingSelectedListener(OnRatingSelectedListener listener) {
        this.listener = listener;
    }
}
