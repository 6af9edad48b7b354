/*
 * Lays out a RecyclerView as a linear list and, after each scroll along its orientation, shrinks
 * every attached child according to how far its center is from the middle of the list. Both scroll
 * overrides let LinearLayoutManager perform the move and then rescale the children, returning 0
 * when asked to scroll across the orientation. The scale runs from 1 at the center down to 0.85 at
 * a set fraction of the half-size and beyond.
 */
package com.uz.bookinguz.view.lm;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CenterZoomLayoutManager extends LinearLayoutManager {

    private final float maxZoom;
    /**
     * Fraction of the half-width or half-height over which children shrink; 0.9 gives full shrink
     * at 90% of the way from the center to the edge.
     */
    private final float minZoom;

    public CenterZoomLayoutManager(Context context) {
        super(context);
        maxZoom = 0.15f;
        minZoom = 0.9f;
    }

    public CenterZoomLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        maxZoom = 0.15f;
        minZoom = 0.9f;
    }

    @Override
    public int scrollHorizontallyBy(int dx, final RecyclerView.Recycler recycler, final RecyclerView.State state) {
        int scrolled = 0;
        if (getOrientation() == HORIZONTAL) {

            // The superclass moves and recycles views first, so the scaling loop sees the children
            // at their new positions.
            scrolled = super.scrollHorizontallyBy(dx, recycler, state);

            // d0 to d1 is the distance range and s0 to s1 the matching scale range; with a
            // 1000-pixel-wide list the midpoint is 500 and d1 is 450.
            final float midpoint = getWidth() / 2f;
            final float d0 = 0f;
            final float d1 = minZoom * midpoint;
            final float s0 = 1f;
            final float s1 = 0.85f;

            // Scale each child down the farther it is from the center
            for (int i = 0; i < getChildCount(); i++) {
                final View child = getChildAt(i);
                final float childMidpoint =
                        (getDecoratedRight(child) + getDecoratedLeft(child)) / 2f;
                // Distance is capped at d1, so children beyond it stay at 0.85; a child centered
                // 225 px from the middle of that list gets 1 + (0.85 - 1) * 225 / 450 = 0.925.
                final float d = Math.min(d1, Math.abs(midpoint - childMidpoint));
                final float scale = s0 + (s1 - s0) * (d - d0) / (d1 - d0);
                child.setScaleX(scale);
                child.setScaleY(scale);
            }
        }
        return scrolled;
    }

    @Override
    public int scrollVerticallyBy(int dy, final RecyclerView.Recycler recycler, final RecyclerView.State state) {
        int scrolled = 0;
        if (getOrientation() == VERTICAL) {

            scrolled = super.scrollVerticallyBy(dy, recycler, state);

            // Same interpolation as horizontal scrolling, using the height and each child's
            // decorated top and bottom.
            final float midpoint = getHeight() / 2f;
            final float d0 = 0f;
            final float d1 = minZoom * midpoint;
            final float s0 = 1f;
            final float s1 = 0.85f;

            for (int i = 0; i < getChildCount(); i++) {
                final View child = getChildAt(i);
                final float childMidpoint =
                        (getDecoratedBottom(child) + getDecoratedTop(child)) / 2f;
                final float d = Math.min(d1, Math.abs(midpoint - childMidpoint));
                final float scale = s0 + (s1 - s0) * (d - d0) / (d1 - d0);
                child.setScaleX(scale);
                child.setScaleY(scale);
            }
        }
        return scrolled;
    }

}
