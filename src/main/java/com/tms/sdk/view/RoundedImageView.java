/*
 * Draws the image through a rounded-rectangle clip. setRadii converts dp to pixels into the shared
 * radii array, and onDraw rebuilds the clip path from that array and the current size on every
 * draw.
 */
package com.tms.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that clips its picture to rounded corners, each corner with its own radius.
 */
public class RoundedImageView extends ImageView {
    /**
     * Eight entries, an x and a y radius per corner, in the order Path.addRoundRect reads them;
     * all zero until setRadii, so corners start square.
     */
    private final float[] radii = new float[8];
    private final Path clip = new Path();
    private final RectF bounds = new RectF();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Radii in dp, clockwise from the top left corner.
     */
    public void setRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        float density = getResources().getDisplayMetrics().density;
        float[] corners = {topLeft, topRight, bottomRight, bottomLeft};
        for (int i = 0; i < 4; i++) {
            // Both radii of a corner get the same value, e.g. 8dp at density 2 puts 16px in
            // entries 0 and 1.
            radii[i * 2] = radii[i * 2 + 1] = corners[i] * density;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path and rect are reused rather than allocated per frame; the size is read here so a
        // resize is picked up.
        bounds.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(bounds, radii, Path.Direction.CW);
        // save/restore keeps the clip to the image drawing only.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
