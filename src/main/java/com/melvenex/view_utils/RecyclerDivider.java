/*
 * Reserves a strip of thickness pixels after each row in getItemOffsets and paints that same strip
 * in onDraw, so the line sits in space the layout left empty rather than over row content. Both
 * methods treat any orientation other than VERTICAL as horizontal, so they always agree. The
 * thickness is the screen density rounded, at least 1 px: a density of 2.625 gives 3 px, and 0.4
 * rounds to 0 and is raised to 1.
 */
package com.melvenex.view_utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a thin grey line after each row of a RecyclerView: below it for a VERTICAL list, to its
 * right for a HORIZONTAL one.
 */
public class RecyclerDivider extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final int thickness;
    private final Paint paint = new Paint();

    public RecyclerDivider(Context context, int orientation) {
        this.orientation = orientation;
        // One density-independent pixel.
        thickness = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
        // Filled with a light grey; the fill style makes drawRect paint the whole strip.
        paint.setColor(Color.parseColor("#DDDDDD"));
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * The strip is only added after each row, never before the first one, so the first row keeps
     * its place at the top or start.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, thickness);
        } else {
            outRect.set(0, 0, thickness, 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Only attached children are visited, so lines are drawn just for rows on screen.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Starts at the row's bottom plus its margin and adds translationY, so the line
                // follows a row while it animates; it spans the list's width inside its padding.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                canvas.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + thickness, paint);
            } else {
                // Same rule sideways: right edge plus margin plus translationX, spanning the
                // height inside the padding.
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                canvas.drawRect(left, parent.getPaddingTop(), left + thickness, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
