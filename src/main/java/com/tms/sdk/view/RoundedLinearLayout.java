/*
 * Clips the layout to a rounded outline: the outline provider reads radiusPx whenever the outline
 * is queried, and setRadius updates that field and asks for a new outline.
 */
package com.tms.sdk.view;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;

/**
 * LinearLayout whose background and children are clipped to rounded corners.
 */
public class RoundedLinearLayout extends LinearLayout {
    private float radiusPx = 0f;

    public RoundedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The view's size is read at query time, so the outline follows layout changes; a
                // radius of 0 gives square corners.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radiusPx);
            }
        });
        setClipToOutline(true);
    }

    /**
     * @param radius corner radius in dp
     */
    public void setRadius(Context context, float radius) {
        radiusPx = radius * context.getResources().getDisplayMetrics().density;
        // Without this the previous outline stays in effect until something else invalidates it.
        invalidateOutline();
    }
}
