/*
 * Draws behind a RecyclerView row while it is swiped left, then hands drawing back to
 * ItemTouchHelper so the row itself slides over that band. The band's colour and label must be set
 * through the two setters before a swipe; until then the colour is 0, which is fully transparent,
 * and no text is drawn. Text size and right margin are fixed at 16dp, scaled to pixels by the
 * screen density in the constructor, and dragging is refused so only swipes act.
 */
package com.lorrelix.neodoctor.activities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

/**
 * Swipe callback that paints a coloured band with a label behind a row swiped left. Subclasses
 * decide what a swipe does in onSwiped.
 */
public abstract class SwipeUtil extends ItemTouchHelper.SimpleCallback {
    private String leftSwipeLable;
    private int leftcolorCode;
    private Paint backgroundPaint = new Paint();
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float textMargin;

    public SwipeUtil(int dragDirs, int swipeDirs, Context context, boolean isDoneList) {
        super(dragDirs, swipeDirs);
        float density = context.getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.WHITE);
        // 16dp in pixels: on a screen of density 2.0 this is 32 pixels.
        textPaint.setTextSize(16 * density);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textMargin = 16 * density;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Refusing every move means rows can never be dragged to a new place.
        return false;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // A negative dX means the row is moving left; rightward swipes get no band.
        if (dX < 0) {
            View itemView = viewHolder.itemView;
            backgroundPaint.setColor(leftcolorCode);
            // The band runs from the row's right edge back by the swipe distance, so it grows as
            // the row slides: with right 1080 and dX -300 it covers x 780 to 1080.
            c.drawRect(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom(), backgroundPaint);
            if (leftSwipeLable != null) {
                // Ascent is negative, so subtracting half of descent plus ascent lowers the
                // baseline until the glyphs sit centred on the row's vertical middle.
                float y = (itemView.getTop() + itemView.getBottom()) / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
                // With right alignment, x marks where the text ends, so the label stays 16dp
                // inside the row's right edge.
                c.drawText(leftSwipeLable, itemView.getRight() - textMargin, y, textPaint);
            }
        }
        // The band is painted first so the row, translated by super, is drawn over it.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    public void setLeftSwipeLable(String leftSwipeLable) {
        this.leftSwipeLable = leftSwipeLable;
    }

    public void setLeftcolorCode(int leftcolorCode) {
        this.leftcolorCode = leftcolorCode;
    }
}
