/*
 * Draws everything in onDraw from the view's current size, so it fits any layout params without a
 * drawable.
 */
package com.garvevio.opensdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A round close button that draws a white X on a dark disc.
 */
public class CloseButton extends View {
    private final Paint disc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cross = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CloseButton(Context context) {
        super(context);
        disc.setColor(Color.parseColor("#99000000"));
        cross.setColor(Color.WHITE);
        // This is 3 dp in pixels: at density 2.0 the stroke is 6 px.
        cross.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        cross.setStrokeCap(Paint.Cap.ROUND);
        setContentDescription("Close");
        setClickable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        canvas.drawCircle(w / 2, h / 2, Math.min(w, h) / 2, disc);
        // The disc's radius is half the shorter side, and a 30% inset on each side keeps the X in
        // the middle: a 100 px square draws its lines from 30 to 70.
        float inset = Math.min(w, h) * 0.3f;
        canvas.drawLine(inset, inset, w - inset, h - inset, cross);
        canvas.drawLine(w - inset, inset, inset, h - inset, cross);
    }
}
