/*
 * Draws the theme's list divider after each visible child of a RecyclerView and reserves room for
 * it, so rows never sit on top of their dividers. The constructor reads the divider once and
 * converts the dp margin to pixels. getItemOffsets adds the divider's intrinsic height (vertical)
 * or width (horizontal) to each item's bottom or right edge, and onDraw paints the drawable into
 * exactly that gap. Both callbacks do nothing when the theme supplies no divider.
 */
package com.lorrelix.neodoctor.utilities;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Draws the theme's list divider between rows, indented from the start by margin dp.
 */
public class MyDividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Null when the theme defines no listDivider; both callbacks check this before touching it.
     */
    private Drawable mDivider;
    /**
     * Compared only with LinearLayoutManager.VERTICAL, so any other value takes the horizontal
     * branch.
     */
    private int mOrientation;
    /**
     * Already in pixels; it insets only the divider's start edge, the left when vertical and the
     * top when horizontal.
     */
    private int margin;

    public MyDividerItemDecoration(Context context, int orientation, int margin) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        mDivider = a.getDrawable(0);
        // TypedArray instances are pooled, so this one is handed back as soon as the drawable has
        // been read.
        a.recycle();
        mOrientation = orientation;
        // For example, 16 dp on a screen of density 2.0 gives 32 pixels; the int cast drops any
        // fraction.
        this.margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        // Only attached children are visited, so dividers follow what is on screen, the last row
        // included.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                // Starts past the child's bottom margin, which is where the extra space from
                // getItemOffsets begins.
                int top = child.getBottom() + params.bottomMargin;
                mDivider.setBounds(parent.getPaddingLeft() + margin, top,
                        parent.getWidth() - parent.getPaddingRight(), top + mDivider.getIntrinsicHeight());
            } else {
                // Same idea as the vertical case, placed past the right margin.
                int left = child.getRight() + params.rightMargin;
                mDivider.setBounds(left, parent.getPaddingTop() + margin,
                        left + mDivider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom());
            }
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            // Extra space below every item, matching the height that onDraw paints.
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
