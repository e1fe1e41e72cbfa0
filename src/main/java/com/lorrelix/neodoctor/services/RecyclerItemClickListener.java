/*
 * Feeds every touch event that reaches the RecyclerView into a GestureDetector and, on a long
 * press, finds the row under the finger and reports it with its adapter position. Only the
 * long-press path is wired; taps pass through untouched.
 */
package com.lorrelix.neodoctor.services;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports long presses on the rows of a RecyclerView.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private GestureDetector mGestureDetector;

    public interface OnItemClickListener {
        boolean onLongItemClick(View view, int position);
    }

    public RecyclerItemClickListener(final RecyclerView recyclerView, Context context, final OnItemClickListener listener) {
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    // The position can be RecyclerView.NO_POSITION (-1) while a row is being
                    // removed; the listener's boolean result is not used.
                    listener.onLongItemClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        mGestureDetector.onTouchEvent(e);
        // Returning false means this listener never takes over the gesture, so scrolling and the
        // rows' own click handling keep working.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
